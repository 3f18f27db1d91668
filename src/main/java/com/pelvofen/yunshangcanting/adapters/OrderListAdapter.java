/*
 * Lists orders, each row showing pay date, total, item count and a nested list of every good
 * across the order's shops. The four action buttons all route through this adapter's onClick to
 * the Callback. The row position sits in each button's tag so the receiver knows which order was
 * tapped. Rows with status "4" or "7" hide the action bar. setList swaps the orders and refreshes.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.customViews.NoScrollListView;
import com.pelvofen.yunshangcanting.imp.Callback;
import com.pelvofen.yunshangcanting.responseEntry.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    List<Order> list;
    private Callback mCallback;
    public OrderListAdapter(Context context, Callback callback) {
        this.context = context;
        mCallback=callback;
    }

    public void setList(List<Order> list) {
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_order, null);
            convertView.setTag(holder);
            holder.txt_order_time = convertView.findViewById(R.id.txt_order_time);
            holder.txt_ellipsize = convertView.findViewById(R.id.txt_ellipsize);
            holder.txt_order_totalPrice = convertView.findViewById(R.id.txt_order_totalPrice);
            holder.txt_order_count = convertView.findViewById(R.id.txt_order_count);
            holder.noscroll_item_order = convertView.findViewById(R.id.noscroll_item_order);
            holder.btn_order_tel = convertView.findViewById(R.id.btn_order_tel);
            // Button listeners are bound once per inflated row; the changing position travels in
            // the tags set on every bind.
            holder.btn_order_tel.setOnClickListener(this);
            holder.btn_order_cui = convertView.findViewById(R.id.btn_order_cui);
            holder.btn_order_cui.setOnClickListener(this);
            holder.btn_order_enter = convertView.findViewById(R.id.btn_order_enter);
            holder.btn_order_enter.setOnClickListener(this);
            holder.btn_order_cancel = convertView.findViewById(R.id.btn_order_cancel);
            holder.btn_order_cancel.setOnClickListener(this);
            holder.linear_bottom=convertView.findViewById(R.id.linear_bottom);
            // Each row owns its nested goods adapter, which is kept and refilled when the row is
            // recycled.
            holder.listGoodsAdapter = new OrderItemListAdapter(context);
            holder.noscroll_item_order.setAdapter(holder.listGoodsAdapter);
            // Hidden once at inflation. Nothing below shows it again, so it stays hidden across
            // recycling.
            holder.txt_ellipsize.setVisibility(View.GONE);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are refreshed on every bind so a recycled row's buttons report the order it now
        // shows.
        holder.btn_order_tel.setTag(position);
        holder.btn_order_cui.setTag(position);
        holder.btn_order_enter.setTag(position);
        holder.btn_order_cancel.setTag(position);

        if (list != null && list.size() > 0) {
            final Order order = list.get(position);
            // Statuses "4" and "7" hide the button bar, and every other status shows it again. The
            // show is needed because a recycled row may have had it hidden.
            if("4".equals(order.getStatus())||"7".equals(order.getStatus()))
                holder.linear_bottom.setVisibility(View.GONE);
            else
                holder.linear_bottom.setVisibility(View.VISIBLE);
            int order_count = 0;

            // Flattens every shop's goods into one list while counting entries, not quantities.
            // For example, two shops with 2 and 3 goods give order_count 5 and five nested lines.
            List<Order.ShopsBean.GoodsBean> goodsBeanList = new ArrayList<>();
            for (int i = 0; i < order.getShopList().size(); i++) {
                order_count += order.getShopList().get(i).getGoodsList().size();
                goodsBeanList.addAll(order.getShopList().get(i).getGoodsList());
            }
            holder.listGoodsAdapter.setShopsList(goodsBeanList);
            // Total is price plus eatfee plus wapperfee, divided by 100 for display; for example,
            // a sum of 1300 becomes 13.
            holder.txt_order_totalPrice.setText((order.getPrice()+order.getEatfee()+order.getWapperfee())/100+"");
            holder.txt_order_time.setText(order.getPayDate()+"");
            holder.txt_order_count.setText("共有 " +order_count + " 件商品");
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Forwards every button click unchanged. The view passed on carries both its id and the
        // row position tag.
        mCallback.click(v);

    }

    /**
     * Caches the row's views and its nested goods adapter in the row's tag.
     */
    class ViewHolder {
        TextView txt_order_time, txt_ellipsize, txt_order_totalPrice, txt_order_count;
        NoScrollListView noscroll_item_order;
        OrderItemListAdapter listGoodsAdapter;
        LinearLayout linear_bottom;
        Button btn_order_tel, btn_order_cui, btn_order_enter, btn_order_cancel;

    }
}
