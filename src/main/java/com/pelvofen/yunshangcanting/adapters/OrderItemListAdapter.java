/*
 * Lists the goods of one order inside an order row, one line per GoodsBean with name, shop name,
 * count and price. OrderListAdapter creates one of these per row holder and fills it through
 * setShopsList with a flattened goods list.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.responseEntry.Order;

import java.util.List;

public class OrderItemListAdapter extends BaseAdapter {
    Context context;
    List<Order.ShopsBean.GoodsBean> shopsList;

    public OrderItemListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the goods and redraws; a null list shows no lines.
     */
    public void setShopsList(List<Order.ShopsBean.GoodsBean> shopsList) {
        this.shopsList = shopsList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shopsList == null ? 0 : shopsList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView, so nothing from a previous
        // binding carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_order_goods, null);
        TextView txt_good_name = view.findViewById(R.id.txt_good_name);
        TextView txt_good_shop_name = view.findViewById(R.id.txt_good_shop_name);

        TextView txt_good_count = view.findViewById(R.id.txt_good_count);
        TextView txt_good_price = view.findViewById(R.id.txt_good_price);
        if (shopsList != null && shopsList.size() > 0) {
            txt_good_name.setText(shopsList.get(position).getName());
            // Wraps the shop name in parentheses only when it is present; a null or empty name
            // leaves the field blank.
            if(!TextUtils.isEmpty(shopsList.get(position).getShopName()))
            txt_good_shop_name.setText("(" + shopsList.get(position).getShopName() + ")");
            else
                txt_good_shop_name.setText("");
            txt_good_count.setText("x " + shopsList.get(position).getNum());
            // Divides the stored price by 100 for display after the "￥ " prefix.
            txt_good_price.setText("￥ " + shopsList.get(position).getPrice() / 100);
        }
        return view;
    }
}
