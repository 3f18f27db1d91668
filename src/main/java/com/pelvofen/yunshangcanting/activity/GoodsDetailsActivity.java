/*
 * Shows one dish passed in the intent, lets the user add it to the cart held by the application,
 * and keeps a cart badge in the header in step with that cart. The badge is refreshed on resume,
 * after a successful add, when the cart dialog reports it was dismissed, and from the add
 * callback, each time through showTotalPrice.
 */
package com.pelvofen.yunshangcanting.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.customViews.ShoppingCarDialog;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.imp.ShopCartImp;

public class GoodsDetailsActivity extends BaseActivity implements ShopCartImp,View.OnClickListener,ShoppingCarDialog.ShopCartDialogImp{
    RelativeLayout relative_shoppingCar_btn;
    TextView txt_shoppingCar_btn_productCount,txt_price,txt_introduce,txt_good_name;
    ImageView img_back,img_pic;
    Dish dish;
    Button btn_add_toCar;
    ShopCart shopCart;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_goods_details);
        relative_shoppingCar_btn = (RelativeLayout) findViewById(R.id.relative_shoppingCar_btn);
        txt_shoppingCar_btn_productCount = (TextView)findViewById(R.id.txt_shoppingCar_btn_productCount);
        img_back = (ImageView)findViewById(R.id.img_back);
        img_pic = (ImageView)findViewById(R.id.img_pic);
        txt_good_name = (TextView)findViewById(R.id.txt_good_name);
        txt_price = (TextView)findViewById(R.id.txt_price);
        txt_introduce = (TextView)findViewById(R.id.txt_introduce);
        btn_add_toCar = (Button) findViewById(R.id.btn_add_toCar);
    }

    @Override
    protected void initData() {
        // The cart is taken from the application object rather than created here.
        shopCart = MyCustomApplication.getShopCart();
        // The dish arrives as a Serializable extra under "dish"; when it is absent, the views keep
        // their layout defaults and the add button does nothing.
        dish = (Dish)getIntent().getSerializableExtra("dish");
        if (dish != null){
            txt_good_name.setText(dish.getDishName());
            // The price is divided by 100 as a double, so a getDishPrice of 1250 shows as "￥
            // 12.5".
            txt_price.setText("￥ "+(double)dish.getDishPrice()/100);
            txt_introduce.setText(dish.getDish_introduce());
            // Loads the large image from HTTP_IMG_URL plus the dish's path, shows the launcher
            // icon while loading and on error, and skips the disk cache.
            Glide.with(this).load(ParamConfig.HTTP_IMG_URL+dish.getDish_img_large())
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.ic_launcher) //图片加载出来前，显示的图片
                            .dontAnimate()
                            .error(R.mipmap.ic_launcher) //图片加载失败后，显示的图片
                            .centerCrop() // 居中
                            .diskCacheStrategy(DiskCacheStrategy.NONE))   //不实现磁盘缓存
                    .into(img_pic);
        }
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(this);
        relative_shoppingCar_btn.setOnClickListener(this);
        btn_add_toCar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_add_toCar://加入购物车
                if (dish != null){
                    // The badge is refreshed only when the cart reports that the add succeeded.
                    boolean add = shopCart.addShoppingSingle(dish);
                    if (add){
                        showTotalPrice();
                    }
                }
                break;
            case R.id.img_back://返回
                finish();
                break;
            case R.id.relative_shoppingCar_btn://弹出购物车
                // Registering this activity as the dialog's listener lets its dialogDismiss
                // callback refresh the badge.
                ShoppingCarDialog carDialog = new ShoppingCarDialog(this);
                carDialog.setShopCartDialogImp(this);
                carDialog.show();
                break;
        }
    }

    /**
     * 增加商品的数量
     *
     * @param view 购物车描述源视图
     */
    @Override
    public void add(View view,int postion) {
        //获得点击位置
        int[] addLocation = new int[2];
        //获得购物车位置
        int[] cartLocation = new int[2];
        view.getLocationInWindow(addLocation);
        relative_shoppingCar_btn.getLocationInWindow(cartLocation);
        // Refreshes the badge after an add reported through ShopCartImp.
        showTotalPrice();
    }

    @Override
    public void remove(View view, int postion) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        showTotalPrice();
    }

    private void showTotalPrice(){
        // The badge shows only while the cart total is above zero, and it then displays
        // getShoppingAccount, not the price; a null cart hides it.
        if (shopCart != null&&shopCart.getShoppingTotalPrice()>0){
            txt_shoppingCar_btn_productCount.setVisibility(View.VISIBLE);
            txt_shoppingCar_btn_productCount.setText(""+shopCart.getShoppingAccount());
        }else {
            txt_shoppingCar_btn_productCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void dialogDismiss() {
        showTotalPrice();
    }
}
