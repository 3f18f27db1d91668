/*
 * Lists the cart's dishes for editing. The row list is a copy of the cart map's keys, taken in the
 * constructor and again on every notifyDataSetChanged, so the cart stays the only source of what
 * is shown. The + and − buttons change counts through ShopCart. Rows are rebuilt and the optional
 * ShopCartImp is called with the tapped view and row position only when the cart reports a change.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.imp.ShopCartImp;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart rows: one per dish in the cart, with its line price, count and + / − buttons. A change is
 * made in the cart, the rows are redrawn and the ShopCartImp is told.
 */
public class ShopCarAdapter extends BaseAdapter {
    private Context context;
    private ShopCart shopCart;
    private ShopCartImp shopCartImp;
    /**
     * A snapshot of the cart's dishes that position indexes into. It must be rebuilt whenever the
     * cart's keys change.
     */
    private List<Dish> dishes = new ArrayList<>();

    public ShopCarAdapter(Context context, ShopCart shopCart) {
        this.context = context;
        this.shopCart = shopCart;
        dishes.addAll(shopCart.getShoppingSingleMap().keySet());
    }

    /**
     * The callback is optional. When it is unset, taps still change the cart and redraw the rows
     * but tell nobody else.
     */
    public void setShopCartImp(ShopCartImp shopCartImp) {
        this.shopCartImp = shopCartImp;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows follow the cart: a dish whose count reached 0 is no longer in its map.
        dishes.clear();
        dishes.addAll(shopCart.getShoppingSingleMap().keySet());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dishes.size();
    }

    @Override
    public Object getItem(int position) {
        return dishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_product, parent, false);
        }
        final Dish dish = dishes.get(position);
        // This is the dish's count in the cart. Its price times this count, divided by 100, is the
        // line total, so a price of 1250 with count 2 shows ￥ 25.0.
        int count = shopCart.getDishSingleAccount(dish);
        ((TextView) convertView.findViewById(R.id.txt_shoppingCar_productName)).setText(dish.getDishName());
        ((TextView) convertView.findViewById(R.id.txt_shoppingCar_productTotalPrice)).setText("￥ " + dish.getDishPrice() * count / 100.0);
        ((TextView) convertView.findViewById(R.id.txt_shoppingCar_productCount)).setText("" + count);
        Glide.with(context).load(ParamConfig.HTTP_IMG_URL + dish.getDish_img())
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).centerCrop())
                .into((ImageView) convertView.findViewById(R.id.img_product));
        // Listeners are set again on each bind, so a recycled row acts on the dish it now shows,
        // not the one it showed before.
        convertView.findViewById(R.id.img_shoppingCar_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return means the cart made no change, so neither the redraw nor the
                // callback happens.
                if (shopCart.addShoppingSingle(dish)) {
                    notifyDataSetChanged();
                    if (shopCartImp != null)
                        shopCartImp.add(v, position);
                }
            }
        });
        convertView.findViewById(R.id.img_shoppingCar_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopCart.subShoppingSingle(dish)) {
                    notifyDataSetChanged();
                    if (shopCartImp != null)
                        shopCartImp.remove(v, position);
                }
            }
        });
        return convertView;
    }
}
