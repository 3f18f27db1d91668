/*
 * Shows the multi-meal package screen and lets the user add one of three packages to the shared
 * cart. Each time the screen resumes, a background thread posts the customer details to the
 * meal-list endpoint. A main-looper Handler then parses the reply into package records keyed "0",
 * "1" and "2", and fills the prices, descriptions, intro text and banner from them. Tapping a
 * panel stores its number, 1 to 3, in selectorMeal and redraws that package; the add button maps
 * the number to the key one lower and copies that record into the cart. The banner auto-plays only
 * between onStart and onStop.
 */
package com.pelvofen.yunshangcanting.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.customViews.GlideImageLoader;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.imp.ShopCartImp;
import com.pelvofen.yunshangcanting.responseEntry.MoreSetData;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 多餐设定
 */
public class MoreSetFragment extends Fragment implements ShopCartImp,View.OnClickListener {
    /**
     * Set in onCreateView before initViews runs, because every findViewById call below goes
     * through this root.
     */
    private View view;
    ImageView img_left;
    TextView txt_title;
    Banner banner;
    TextView txt_des;
    ImageView img1,img2,img3,img4;
    LinearLayout linear_1,linear_2,linear_3;
    TextView txt_meal_1,txt_meal_2,txt_meal_3;//套餐价格
    TextView txt_mealDes1,txt_mealDes2,txt_mealDes3;//套餐描述

    Button btn_add_car;
    /**
     * Taken from MyCustomApplication in initViews; onClick adds dishes to it and showTotalPrice
     * reads its item count for the badge.
     */
    ShopCart shopCart;

    OkHttpUtils httpUtils;
    /**
     * Keys are the string form of each item's index in the reply's goodslist array, so "0" is
     * package 1. The map is cleared and refilled on every successful reply.
     */
    HashMap<String, MoreSetData> moreSetDataHashMap = new HashMap<>();
    /**
     * Rebuilt on each reply from the photo1 and photo2 fields of the optional "meals" object, each
     * prefixed with HTTP_IMG_URL.
     */
    List<String> bannerImgs = new ArrayList<>();
    /**
     * Holds "1", "2" or "3", one above the matching map key. It survives reloads, so the handler
     * can redraw the same choice after fresh data arrives.
     */
    String selectorMeal = "1";//选择的套餐

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_more_set,container,false);
        // Created here so it exists before onResume starts getData, whose worker thread uses it
        // for the POST.
        httpUtils = new OkHttpUtils(getActivity());
        // initViews must run first, because initListener and initBanner use the views it looks up.
        initViews();
        initListener();
        initBanner();
        return view;
    }

    private void initViews() {
        img_left = view.findViewById(R.id.img_title_left);
        img_left.setVisibility(View.GONE);
        txt_title = view.findViewById(R.id.txt_title_middle);
        txt_title.setText("多餐设定");

        banner = view.findViewById(R.id.banner);
        txt_des = view.findViewById(R.id.txt_des);
        img1 = view.findViewById(R.id.img_1);
        img2 = view.findViewById(R.id.img_2);
        img3 = view.findViewById(R.id.img_3);
        img4 = view.findViewById(R.id.img_4);
        linear_1 = view.findViewById(R.id.linear_1);
        linear_2 = view.findViewById(R.id.linear_2);
        linear_3 = view.findViewById(R.id.linear_3);
        txt_meal_1 = view.findViewById(R.id.txt_meals_1);
        txt_meal_2 = view.findViewById(R.id.txt_meals_2);
        txt_meal_3 = view.findViewById(R.id.txt_meals_3);
        txt_mealDes1 = view.findViewById(R.id.txt_mealDes1);
        txt_mealDes2 = view.findViewById(R.id.txt_mealDes2);
        txt_mealDes3 = view.findViewById(R.id.txt_mealDes3);

        btn_add_car = view.findViewById(R.id.btn_add_toCar);
        // Only the reference is kept; the cart's contents are read again each time the badge is
        // refreshed.
        shopCart = MyCustomApplication.getShopCart();
    }
    private void initListener() {
        linear_1.setOnClickListener(this);
        linear_2.setOnClickListener(this);
        linear_3.setOnClickListener(this);
        btn_add_car.setOnClickListener(this);
    }

    private void initBanner() {
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置动画
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播及轮播时间
        banner.isAutoPlay(true);
        // Delay between slides, in milliseconds.
        banner.setDelayTime(1500);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_toCar:{//添加购物车
                MoreSetData setData ;
                // Maps the selection to a map key; for example "2" reads key "1". Any value other
                // than "1" or "2" falls through to key "2".
                if(selectorMeal.equals("1"))
                    setData = moreSetDataHashMap.get("0");
                else if("2".equals(selectorMeal))
                    setData = moreSetDataHashMap.get("1");
                else
                    setData = moreSetDataHashMap.get("2");
                // The record is null when no reply has been parsed yet or the reply held fewer
                // items than this key needs. In that case the toast appears and nothing is added.
                if(setData==null){
                    Toast.makeText(getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Copies the package's fees, ids and price into a Dish. The package's shop name
                // fills both the dish name and the shop name.
                Dish dish = new Dish();
                dish.setEatefee(setData.getEatfee());
                dish.setWraperfee(setData.getWraperfee());
                dish.setDishID(setData.getId());
                dish.setShopId(setData.getShopid());
                dish.setDishName(setData.getShopname());
                dish.setShopName(setData.getShopname());
                dish.setDishPrice(setData.getPrice());
                // The badge is refreshed only when the cart reports that it accepted the dish.
                boolean add = shopCart.addShoppingSingle(dish);
                if(add){
                    showTotalPrice();
                }
            }break;
            // changeMeal redraws only if data for this package exists, but selectorMeal is set
            // either way. A choice made before the reply arrives is therefore applied when the
            // handler calls changeMeal.
            case R.id.linear_1:{//第1份
                changeMeal(1);
                selectorMeal = "1";
                Log.e("MoreSetFragment","onClick_点击第一个了");
            }break;
            case R.id.linear_2:{//第2份
                changeMeal(2);
                selectorMeal = "2";
            }break;
            case R.id.linear_3:  {//第3份
                changeMeal(3);
                selectorMeal = "3";
            }break;
        }
    }

    /**
     * Reads the record under key flag minus one, frames the chosen panel with the theme border,
     * frames the other two in gray and loads its four photos into img1 to img4. A missing record
     * or a flag outside 1 to 3 leaves the screen unchanged.
     */
    private void changeMeal(int flag){
        switch (flag){
            case 1:{//第1份
                if(moreSetDataHashMap.get("0")!=null){
                    MoreSetData setData = moreSetDataHashMap.get("0");
                    linear_1.setBackgroundResource(R.drawable.border_theme_radius5dp);
                    linear_2.setBackgroundResource(R.drawable.border_gray_radius5dp);
                    linear_3.setBackgroundResource(R.drawable.border_gray_radius5dp);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto1())
                            .into(img1);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto2())
                            .into(img2);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto3())
                            .into(img3);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto4())
                            .into(img4);
                }

            }break;
            // Same steps as package 1, but reads key "1" and highlights the second panel.
            case 2:{
                if(moreSetDataHashMap.get("1")!=null){
                    MoreSetData setData = moreSetDataHashMap.get("1");
                    linear_2.setBackgroundResource(R.drawable.border_theme_radius5dp);
                    linear_1.setBackgroundResource(R.drawable.border_gray_radius5dp);
                    linear_3.setBackgroundResource(R.drawable.border_gray_radius5dp);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto1())
                            .into(img1);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto2())
                            .into(img2);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto3())
                            .into(img3);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto4())
                            .into(img4);

                }
            }break;
            // Same steps as package 1, but reads key "2" and highlights the third panel.
            case 3:  {
                if(moreSetDataHashMap.get("2")!=null){
                    MoreSetData setData = moreSetDataHashMap.get("2");
                    linear_3.setBackgroundResource(R.drawable.border_theme_radius5dp);
                    linear_1.setBackgroundResource(R.drawable.border_gray_radius5dp);
                    linear_2.setBackgroundResource(R.drawable.border_gray_radius5dp);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto1())
                            .into(img1);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto2())
                            .into(img2);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto3())
                            .into(img3);
                    //加载图片
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions() // new一个RequestOptions构建参数
                                    .placeholder(R.mipmap.ic_launcher) // 设置加载占位图
                                    .dontAnimate() // 取消glide默认的动画！
                                    .error(R.mipmap.ic_launcher) // 错误的占位图
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .load(ParamConfig.HTTP_IMG_URL + setData.getMealsphoto4())
                            .into(img4);
                }
            }break;
        }
    }

    /**
     * Cart callback; an addition only refreshes the badge count.
     */
    @Override
    public void add(View view,int postion) {
        showTotalPrice();
    }

    /**
     * Removals trigger no badge refresh from this screen.
     */
    @Override
    public void remove(View view,int postion) {
    }

    /**
     * Auto-play starts here and stops in onStop, so the banner only cycles while the fragment is
     * visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i(ParamConfig.TAG,"onStart");
        //开始轮播
        banner.startAutoPlay();
    }

    /**
     * Reloads the package list on every resume, so prices and photos are refetched whenever the
     * user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(ParamConfig.TAG,"onStop");
        banner.stopAutoPlay();
    }

    /**
     * Shows the cart count on MainActivity's static badge view, or hides the badge when the cart
     * is null or empty. The count is concatenated to a String because TextView.setText(int) would
     * treat a bare number as a resource id.
     */
    private void showTotalPrice() {
        if (shopCart != null && shopCart.getShoppingAccount() > 0) {
            MainActivity.txt_shoppingCar_btn_productCount.setVisibility(View.VISIBLE);
            MainActivity.txt_shoppingCar_btn_productCount.setText(""+shopCart.getShoppingAccount());
        } else {
            MainActivity.txt_shoppingCar_btn_productCount.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper so the worker thread's reply is parsed and shown on the UI thread.
     * Only message 1 is acted on; the empty-reply message 0 matches no case.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:{
                    Log.i(ParamConfig.TAG, "多餐数据：\n"+msg.obj.toString());
                    try{
                        // Both collections are cleared before parsing. If parsing fails partway,
                        // the map holds only the items read before the failure.
                        moreSetDataHashMap.clear();
                        bannerImgs.clear();
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // resultCode is compared as a string; any other code shows the server's
                        // "message" field as a toast.
                        if("200".equals(jsonObject.getString("resultCode"))){
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("goodslist");
                            for (int i = 0;i<jsonArray.length();i++){
                                // Each array element is decoded with Gson into a MoreSetData and
                                // stored under its index, so the third element lands under key
                                // "2".
                                MoreSetData moreSetData = new Gson().fromJson(jsonArray.getJSONObject(i).toString(),MoreSetData.class);
                                moreSetDataHashMap.put(""+i,moreSetData);
                            }
                            // A reload highlights and loads the package selectorMeal holds, the one
                            // that "add to cart" adds.
                            changeMeal(Integer.valueOf(selectorMeal));
                            JSONObject jsonObject1 = null;
                            // The "meals" object is optional. Without it, txt_des and the banner
                            // keep what they showed before, even though bannerImgs has already
                            // been cleared.
                            if(jsonObject.getJSONObject("data").has("meals"))
                                jsonObject1 = jsonObject.getJSONObject("data").getJSONObject("meals");
                            if (jsonObject1!=null){
                                //说明
                                txt_des.setText(jsonObject1.getString("decription"));
                                // Exactly two banner images are taken: photo1, then photo2, each
                                // prefixed with the image base URL.
                                bannerImgs.add(ParamConfig.HTTP_IMG_URL+jsonObject1.getString("photo1"));
                                bannerImgs.add(ParamConfig.HTTP_IMG_URL+jsonObject1.getString("photo2"));
                                banner.setImages(bannerImgs);
                                // start() rebuilds the banner from the list just set, so new
                                // images replace the previous run.
                                banner.start();
                            }
                            // These lookups expect at least three items. With fewer, get returns
                            // null and the call throws; the catch below then skips the remaining
                            // labels.
                            txt_mealDes1.setText(moreSetDataHashMap.get("0").getDescription());
                            txt_mealDes2.setText(moreSetDataHashMap.get("1").getDescription());
                            txt_mealDes3.setText(moreSetDataHashMap.get("2").getDescription());
                            // The stored price is divided by 100 before display, so a stored 1500
                            // shows as fifteen.
                            txt_meal_1.setText("套餐1 /￥"+moreSetDataHashMap.get("0").getPrice()/100);
                            txt_meal_2.setText("套餐2 /￥"+moreSetDataHashMap.get("1").getPrice()/100);
                            txt_meal_3.setText("套餐3 /￥"+moreSetDataHashMap.get("2").getPrice()/100);
                        }else{
                            Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }break;
            }
        }
    };
    /**
     * Builds a JSON body with the user's name, area id, user id and device type and posts it to
     * HTTP_URL plus "home/mealslist" on a new thread, since Android forbids network calls on the
     * main thread. The raw reply string is handed to the handler.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL + "home/mealslist";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("custname",UserManager.getUserName());
                    jsonObject.put("areaId",UserManager.getAreaID());
                    jsonObject.put("custid",UserManager.getUserId());
                    jsonObject.put("deviceType","android");
                    String result = httpUtils.OkHttpByPost(jsonObject.toString(),url);
                    // A non-empty reply goes to the handler as message 1 with the text in obj; an
                    // empty reply sends message 0.
                    if (!TextUtils.isEmpty(result)) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                        Log.e("MoreSetFragment", "msg.what = 1");
                    }else {
                        handler.sendEmptyMessage(0);
                        Log.e("MoreSetFragment", "handler.sendEmptyMessage(0)");
                    }
                } catch (Exception e) {
                    Log.e("MoreSetFragment", "getData 出异常了");
                }
            }
        }).start();
    }
}
