/*
 * Shows a list of addresses, each held as a map with name, doorNo, linkPerson and tel entries. The
 * caller supplies rows through setList, which also refreshes the view. Each row has a collapsed
 * state with an edit icon and an expanded panel with modify, delete and cancel actions. Modify
 * opens NewAddActivity in update mode with the row's map. Delete goes to the Callback, with the
 * row position stored as the clicked view's tag.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.NewAddActivity;
import com.pelvofen.yunshangcanting.imp.Callback;

import java.util.HashMap;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    Context context;
    List<HashMap<String, Object>> list;
    /**
     * Receives delete clicks. The clicked view's tag holds the row position, so the receiver reads
     * it to know which address to act on.
     */
    private Callback callback;
    public AddressAdapter(Context context,Callback callback) {
        this.context = context;
        this.callback=callback;
    }

    /**
     * Replaces the backing list and triggers a redraw. A null list is allowed and shows zero rows.
     */
    public void setList(List<HashMap<String, Object>> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects setList to have been given a non-null list and a position below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_address, null);
            convertView.setTag(holder);
            holder.txt_address_info = convertView.findViewById(R.id.txt_address_info);
            holder.txt_address_place = convertView.findViewById(R.id.txt_address_place);
            holder.img_change_address = convertView.findViewById(R.id.img_change_address);
            holder.relative_address_control = convertView.findViewById(R.id.relative_address_control);
            holder.txt_modify = convertView.findViewById(R.id.txt_modify);
            holder.txt_delete = convertView.findViewById(R.id.txt_delete);
            holder.txt_cancel = convertView.findViewById(R.id.txt_cancel);
            // Attached only once per inflated row because it reads the position from the tag set
            // on every bind rather than capturing it.
            holder.txt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.click(v);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind so a recycled row reports its current position to the callback,
        // not the one it was created for.
        holder.txt_delete.setTag(position);
        // A recycled row starts with its edit panel closed, whatever the row it showed last had.
        holder.relative_address_control.setVisibility(View.GONE);
        holder.img_change_address.setVisibility(View.VISIBLE);

        if (list != null && list.size() > 0) {
            final HashMap<String, Object> map = list.get(position);
            // Each map needs non-null name, doorNo, linkPerson and tel values, since toString is
            // called on each. For example, name "A" and doorNo "3" show as "A 3".
            holder.txt_address_place.setText(map.get("name").toString() + " " + map.get("doorNo").toString());
            holder.txt_address_info.setText(map.get("linkPerson").toString() + " " + map.get("tel").toString());

            // These listeners are re-attached on every bind because they capture this row's map
            // and holder. Ones left from a previous binding would act on the old row's data.
            holder.img_change_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.relative_address_control.setVisibility(View.VISIBLE);
                    holder.img_change_address.setVisibility(View.GONE);
                }
            });
            holder.txt_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, NewAddActivity.class);
                    intent.putExtra("addType","updateAddress");
                    // HashMap is Serializable, so the whole row map travels in the intent for the
                    // edit screen to read.
                    intent.putExtra("map",map);
                    context.startActivity(intent);
                }
            });
            holder.txt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.relative_address_control.setVisibility(View.GONE);
                    holder.img_change_address.setVisibility(View.VISIBLE);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView txt_address_place, txt_address_info, txt_modify, txt_delete, txt_cancel;
        ImageView img_change_address;
        LinearLayout relative_address_control;

    }
}
