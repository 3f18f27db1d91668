/*
 * Binds a list of Dish objects to a RecyclerView, with a name, price, Glide-loaded picture and add
 * button on each row. Tapping the row opens GoodsDetailsActivity with the Dish in the intent.
 * Tapping add asks the shared ShopCart to add one of that dish. Only when the cart accepts it is
 * the row rebound and the optional ShopCartImp told the clicked view and position. The cart and
 * dish list are held by reference from the constructor, so changes made elsewhere show after a
 * notify call.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.GoodsDetailsActivity;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.imp.ShopCartImp;

import java.util.List;

public class MainListViewAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Dishes in adapter order; null gives an empty list.
     */
    private List<Dish> List;
    private ShopCart shopCart;
    /**
     * Optional listener that stays null until setShopCartImp is called; add clicks then only
     * update the cart and the row.
     */
    private ShopCartImp shopCartImp;

    public MainListViewAdapter(Context mContext, List<Dish> mMenuList, ShopCart shopCart) {
        this.mContext = mContext;
        this.List = mMenuList;
        this.shopCart = shopCart;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_product, parent, false);
        DishViewHolder viewHolder = new DishViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DishViewHolder dishholder = (DishViewHolder) holder;
        if (dishholder != null) {
            final Dish dish = getDishByPosition(position);
            dishholder.right_dish_name_tv.setText(dish.getDishName());
            // Price is stored in hundredths and divided by 100.0 as a double, so 1250 shows as
            // 12.5 and 1200 as 12.0.
            dishholder.right_dish_price_tv.setText(dish.getDishPrice()/100.0 + "");
            dishholder.right_dish_layout.setTag(position);

            dishholder.right_dish_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, GoodsDetailsActivity.class);
                    // Putting Dish as an extra requires it to be Serializable or Parcelable.
                    intent.putExtra("dish",dish);
                    mContext.startActivity(intent);
                }
            });

            // The image path is appended to ParamConfig.HTTP_IMG_URL. NONE keeps these images out
            // of Glide's disk cache.
            Glide.with(mContext).load(ParamConfig.HTTP_IMG_URL + dish.getDish_img()).apply(new RequestOptions().
                    placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)).into(dishholder.img_product);
            dishholder.right_dish_add_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // addShoppingSingle reports whether the dish went into the cart. On false
                    // nothing is redrawn or reported.
                    if (shopCart.addShoppingSingle(dish)) {
                        // Uses the position captured when the row was bound, so it redraws that
                        // slot so the row reflects the cart change.
                        notifyItemChanged(position);
                        if (shopCartImp != null)
                            shopCartImp.add(view, position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return List == null ? 0 : List.size();
    }

    /**
     * 根据position获取当前菜品对象
     */
    public Dish getDishByPosition(int position) {

        return List.get(position);
    }

    public ShopCartImp getShopCartImp() {
        return shopCartImp;
    }

    public void setShopCartImp(ShopCartImp shopCartImp) {
        this.shopCartImp = shopCartImp;
    }

    //菜品项布局
    class DishViewHolder extends RecyclerView.ViewHolder {
        private TextView right_dish_name_tv;
        private ImageView right_dish_add_iv;
        private ImageView right_dish_remove_iv;
        private TextView right_dish_price_tv, right_dish_account_tv;
        private LinearLayout right_dish_layout;
        private ImageView img_product;

        public DishViewHolder(View itemView) {
            super(itemView);
            right_dish_name_tv = itemView.findViewById(R.id.txt_shoppingCar_productName);
            right_dish_price_tv = itemView.findViewById(R.id.txt_shoppingCar_productTotalPrice);
            right_dish_remove_iv = itemView.findViewById(R.id.img_shoppingCar_del);
            right_dish_add_iv = itemView.findViewById(R.id.img_shoppingCar_add);
            img_product=itemView.findViewById(R.id.img_product);
            right_dish_account_tv = itemView.findViewById(R.id.txt_shoppingCar_productCount);

            right_dish_layout = itemView.findViewById(R.id.right_dish_item);
        }
    }
}
