/*
 * Builds one dish tile from an inflated layout and ties it to the application-wide shopping cart.
 * setDish must be called after construction to fill the name and image and to give the add button
 * and the picture a dish to act on. The add button puts one unit of that dish in the cart and, on
 * success, refreshes the item count badge that MainActivity exposes as a static view. The picture
 * opens the detail screen for the dish. As a ShopCartImp, the tile refreshes the same badge on add
 * and ignores remove.
 */
package com.pelvofen.yunshangcanting.customViews;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.GoodsDetailsActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.imp.ShopCartImp;
import com.pelvofen.yunshangcanting.utils.ScreenUtil;

public class CusLinearLayout extends LinearLayout implements ShopCartImp {
    TextView txt_name;
    ImageView img_pic;
    Button btn_add_toCar;
    Context context;
    private Dish dish;

    private ShopCart shopCart;

    /**
     * initView works from its own parameter; the context field is still null while it runs and is
     * filled on the next line, before setDish can use it in setImg_pic.
     */
    public CusLinearLayout(Context context) {
        super(context);
        initView(context);
        this.context = context;
    }

    private void initView(final Context context) {
        shopCart = MyCustomApplication.getShopCart();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout convertView = (LinearLayout) inflater.inflate(
                R.layout.cus_linear, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);   //先new 一个 layoutParams 布局参数，添加到 convertView.

        // The tile asks for a quarter of the screen width, e.g. 270 px on a 1080 px wide screen,
        // and weight 1 lets the parent share out any space left over.
        layoutParams.weight = 1;
        layoutParams.width = ScreenUtil.getScreenWidth(context) / 4;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        convertView.setLayoutParams(layoutParams);
        txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
        btn_add_toCar = (Button) convertView.findViewById(R.id.btn_add_toCar);
        addView(convertView);

        btn_add_toCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setDish the dish is null; the cart then catches the resulting exception
                // and returns false, so the badge stays as it is. A false return also comes when
                // the dish has no stock left.
                boolean flag = shopCart.addShoppingSingle(dish);
                if (flag) {
                    showTotalPrice();
                }
            }
        });

        img_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Dish goes along as a Serializable extra under the key "dish", which the
                // detail screen has to read back by that key.
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                intent.putExtra("dish", dish);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 设置名字
     * @param name
     */
    private void setTxt_name(String name) {
        txt_name.setText(name);
    }

    /**
     * 设置图片路径
     *
     * @param path
     */
    private void setImg_pic(String path) {
        Glide.with(context).load(path).
                apply(new RequestOptions()
                        .placeholder(R.mipmap.ic_launcher)   //图片加载出来前，显示的图片
                        .error(R.mipmap.ic_launcher)         //图片加载失败后，显示的图片
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)).
                into(img_pic);
    }

    @Override
    public void add(View view, int postion) {
        showTotalPrice();
    }

    @Override
    public void remove(View view, int postion) {

    }

    public void setDish(Dish dish) {
        this.dish = dish;
        setTxt_name(dish.getDishName());
        // The stored image name is appended to ParamConfig.HTTP_IMG_URL to form the URL that Glide
        // loads.
        setImg_pic(ParamConfig.HTTP_IMG_URL + dish.getDish_img());
    }

    /**
     * 在MainActivity的底部显示购车数量
     */
    private void showTotalPrice() {
        // Shows the number of units in the cart, not a price. For example, three adds of one dish
        // and one add of another show 4, while a count of zero or a missing cart hides the badge.
        if (shopCart != null && shopCart.getShoppingAccount() > 0) {
            MainActivity.txt_shoppingCar_btn_productCount.setVisibility(View.VISIBLE);
            MainActivity.txt_shoppingCar_btn_productCount.setText(shopCart
                    .getShoppingAccount() + "");
        } else {
            MainActivity.txt_shoppingCar_btn_productCount.setVisibility(GONE);
        }
    }
}
