/*
 * Lists goods held as maps with goodsname, goodscount and goodsprice entries, one line per map,
 * using the same row layout as OrderItemListAdapter. Data arrives through setList, which refreshes
 * the list; a null list shows no rows.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;

import java.util.HashMap;
import java.util.List;

public class OrderListGoodsAdapter extends BaseAdapter {
    Context context;
    List<HashMap<String, Object>> list;

    public OrderListGoodsAdapter(Context context) {
        this.context = context;
    }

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
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call rather than reusing convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_order_goods, null);
        TextView txt_good_name = view.findViewById(R.id.txt_good_name);
        TextView txt_good_shop_name = view.findViewById(R.id.txt_good_shop_name);
        TextView txt_good_count = view.findViewById(R.id.txt_good_count);
        TextView txt_good_price = view.findViewById(R.id.txt_good_price);
        if (list != null && list.size() > 0) {
            // Each map needs non-null values for the three keys since toString is called on them.
            // The price is shown as stored, without the division by 100 applied in
            // OrderItemListAdapter.
            txt_good_name.setText(list.get(position).get("goodsname").toString());
            txt_good_count.setText("x " + list.get(position).get("goodscount").toString());
            txt_good_price.setText("￥ " + list.get(position).get("goodsprice").toString());
        }
        return view;
    }
}
