/*
 * Shows one page of a larger shared list in a grid; mIndex and mPargerSize pick the slice this
 * adapter covers. Positions the grid passes in are local to the page and are shifted by mIndex *
 * mPargerSize before reading the list. Each cell shows a name and a photo loaded with Glide. A tap
 * opens ClassActivity with the item's id and name.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.ClassActivity;

import java.util.HashMap;
import java.util.List;

public class MainGridViewAdpter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, Object>> lists;
    /**
     * Zero-based page number this adapter shows.
     */
    private int mIndex;
    /**
     * Number of cells on a full page.
     */
    private int mPargerSize;

    public MainGridViewAdpter(Context context, List<HashMap<String, Object>> lists, int mIndex, int mPargerSize) {
        this.context = context;
        this.lists = lists;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns a full page when items remain past this page's end, otherwise the remainder. For
        // example, with 10 items and page size 8, page 0 shows 8 and page 1 shows 10 - 8 = 2.
        return lists.size() > (mIndex + 1) * mPargerSize ? mPargerSize : (lists.size() - mIndex * mPargerSize);
    }

    @Override
    public Object getItem(int position) {
        return lists.get(mIndex * mPargerSize + position);
    }

    @Override
    public long getItemId(int position) {
        return mIndex * mPargerSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_main_grid, null);
            holder.tv_name = convertView.findViewById(R.id.txt_grid_name);
            holder.iv_nul = convertView.findViewById(R.id.img_grid_tab);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Absolute index into the shared list, kept final so the click listener below can capture
        // it.
        final int pos = position + mIndex * mPargerSize;
        holder.tv_name.setText(lists.get(pos).get("name").toString());
        // The photo value is used directly as the load source. ALL caches both the source and the
        // transformed image on disk.
        Glide.with(context).load(lists.get(pos).get("photo").toString()).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.iv_nul);
        // Reset on each bind so a recycled cell opens the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ClassActivity.class);
                intent.putExtra("id",lists.get(pos).get("id").toString());
                intent.putExtra("name",lists.get(pos).get("name").toString());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private TextView tv_name;
        private ImageView iv_nul;
    }
}
