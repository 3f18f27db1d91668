/*
 * Shows the home page: a picture banner, a paged grid of shops, rows of package and new dishes,
 * and a list of top dishes whose cart changes update a badge in MainActivity. On creation it polls
 * ParamConfig for weather and location on a main-thread handler. Once a city name is present it
 * fetches the school list, takes the first school as the current area, stores its id and fetches
 * the home data. Network calls run on plain threads and pass their string result to the handler as
 * message 0 (home data) or 5 (school list); messages 3 and 4 stop the polling. Each home-data
 * reply clears and rebuilds every section, and picking a school in LocationActivity (request 101)
 * reloads the page.
 */
package com.pelvofen.yunshangcanting.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.LocationActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.adapters.MainGridViewAdpter;
import com.pelvofen.yunshangcanting.adapters.MainListViewAdapter;
import com.pelvofen.yunshangcanting.adapters.MyViewPagerAdapter;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.customViews.CusLinearLayout;
import com.pelvofen.yunshangcanting.customViews.GlideImageLoader;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.ShopCart;
import com.pelvofen.yunshangcanting.imp.ShopCartImp;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainFragment extends Fragment implements View.OnClickListener, ShopCartImp {

    /**
     * Root view inflated in onCreateView; initView reads every widget from it, so it must be set
     * before initView runs.
     */
    private View view;
    private Banner banner;
    private ViewPager viewPager;
    private LinearLayout group;
    private LinearLayout linear_newGoods, linear_taocanGoods;
    private ImageView img_weather;
    private TextView txt_location, txt_weather, txt_temp;
    private MyViewPagerAdapter viewPagerAdapter;
    private MainGridViewAdpter gridViewAdpter;

    /**
     * Number of grid pages, set in initGridPager and read by its page-change listener to walk the
     * indicator dots.
     */
    private int totalPage;

    /**
     * Static so refreshMainListViewAdapter can redraw the list without a fragment reference; each
     * initData call replaces it with a new adapter.
     */
    static MainListViewAdapter mainListViewAdapter;
    private List<String> img_list_banner;//Banner图片地址
    /**
     * One map per shop with keys id, sort, name and photo, where photo already carries the
     * HTTP_IMG_URL prefix; each grid page adapter receives this whole list.
     */
    private List<HashMap<String, Object>> listDatas;
    private List<View> viewPagerList;//gridView
    private RecyclerView listView_all_dish;
    /**
     * The same list object handed to mainListViewAdapter in initData; the handler clears and
     * refills it in place, then notifies that adapter.
     */
    List<Dish> list_all_dish;

    /**
     * Codes for messages from getData; the handler also uses the literal codes 3, 4 and 5 for
     * weather, location and the school list.
     */
    private final int REQUEST_SUCCESS = 0x00;
    private final int REQUEST_FAILED = 0x01;
    private final int REQUEST_ERROR = 0x02;
    /**
     * Shops per grid page: 17 shops give ceil(17 / 8) = 3 pages, the last holding one shop.
     */
    private int mPageSize = 8;
    OkHttpUtils httpUtils;
    ShopCart shopCart;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // initView must come first: initData sets the adapter on the RecyclerView that initView
        // looks up.
        initView();
        initData();

        // Location and weather are polled from ParamConfig. The location check runs once per post;
        // the weather check posts itself again every 500 ms until the weather is there.
        handler.postDelayed(runGetLocation, 1000);
        handler.postDelayed(runGetWeather, 500);
        // Only sets style, loader and timing; the banner gets images and starts when startBanner
        // runs on a home-data reply.
        initBanner();
        return view;
    }

    private void initView() {
        banner = (Banner) view.findViewById(R.id.banner);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        group = (LinearLayout) view.findViewById(R.id.points);
        txt_location = (TextView) view.findViewById(R.id.txt_location);
        txt_temp = (TextView) view.findViewById(R.id.txt_temp);
        txt_weather = (TextView) view.findViewById(R.id.txt_weather);
        img_weather = (ImageView) view.findViewById(R.id.img_weather);
        //设置地址选择
        txt_location.setOnClickListener(this);
        img_weather.setOnClickListener(this);

        //添加内容
        linear_newGoods = (LinearLayout) view.findViewById(R.id.linear_newGoods);
        linear_taocanGoods = (LinearLayout) view.findViewById(R.id.linear_taocanGoods);
        listView_all_dish = (RecyclerView) view.findViewById(R.id.list_all_pro);

        // A RecyclerView shows nothing without a layout manager; this gives a vertical list.
        listView_all_dish.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initData() {
        img_list_banner = new ArrayList<>();
        listDatas = new ArrayList<>();
        viewPagerList = new ArrayList<>();
        httpUtils = new OkHttpUtils(getActivity());

        // Cart taken from MyCustomApplication and given to the list adapter; showTotalPrice reads
        // its count for the badge.
        shopCart = MyCustomApplication.getShopCart();
        list_all_dish = new ArrayList<>();
        mainListViewAdapter = new MainListViewAdapter(getActivity(), list_all_dish, shopCart);
        listView_all_dish.setAdapter(mainListViewAdapter);
        // Registers this fragment as the adapter's ShopCartImp, so its add callback reaches add()
        // below.
        mainListViewAdapter.setShopCartImp(this);
    }


    /**
     * Bound to the main looper, so handleMessage can touch views even though getData and getSchool
     * send from worker threads.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has nothing to fill.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case REQUEST_SUCCESS:

                    // Everything filled by a previous response is cleared first, so a reload
                    // replaces the home page instead of appending to it. The list's adapter is
                    // told at once, in case the reply fails before it is told again below.
                    list_all_dish.clear();
                    mainListViewAdapter.notifyDataSetChanged();
                    linear_taocanGoods.removeAllViews();
                    linear_newGoods.removeAllViews();
                    listDatas.clear();
                    img_list_banner.clear();
                    viewPagerList.clear();

                    // msg.obj is the response text; senders post only non-empty results, so this
                    // is a second guard.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Only resultCode "200" is parsed; any other code shows the server's
                            // message in a toast and leaves the cleared sections empty.
                            if (jsonObject.getString("resultCode").equals("200")) {
                                // Reading data with getString and parsing it again works both when
                                // data is a nested object, whose JSON text getString returns, and
                                // when it is a string holding JSON.
                                JSONObject json_data = new JSONObject(jsonObject.getString("data"));

                                JSONArray array_topGoods = json_data.getJSONArray("topgoods");//热销推荐
                                for (int i = 0; i < array_topGoods.length(); i++) {
                                    JSONObject json_topGoods = array_topGoods.getJSONObject(i);
                                    Dish dish = parseDish(json_topGoods);

                                    list_all_dish.add(dish);

                                }
                                // Notified once after the loop rather than per added dish.
                                mainListViewAdapter.notifyDataSetChanged();

                                JSONArray array_packageGoods = json_data.getJSONArray("packagegoods");
                                if (array_packageGoods != null) {
                                    for (int i = 0; i < array_packageGoods.length(); i++) {
                                        JSONObject json_packageGoods = array_packageGoods.getJSONObject(i);
                                        Dish dish = parseDish(json_packageGoods);

                                        // Each package dish gets its own CusLinearLayout, appended
                                        // in the order the server sends them.
                                        CusLinearLayout cusLinearLayout = new CusLinearLayout(getActivity());
                                        cusLinearLayout.setDish(dish);

                                        linear_taocanGoods.addView(cusLinearLayout);
                                    }

                                }

                                JSONArray array_newGoods = json_data.getJSONArray("newgoods");
                                if (array_newGoods != null) {
                                    for (int i = 0; i < array_newGoods.length(); i++) {
                                        JSONObject json_newGoods = array_newGoods.getJSONObject(i);
                                        Dish dish = parseDish(json_newGoods);

                                        CusLinearLayout cusLinearLayout=new CusLinearLayout(getActivity());
                                        cusLinearLayout.setDish(dish);

                                        linear_newGoods.addView(cusLinearLayout);

                                    }
                                }
                                // getJSONArray throws when a key is absent, so a missing section
                                // jumps to the catch below; sections filled before it stay on
                                // screen and later ones stay empty.
                                JSONArray array_shops = json_data.getJSONArray("shops");//商铺列表
                                if (array_shops != null) {
                                    for (int i = 0; i < array_shops.length(); i++) {
                                        JSONObject json_shops = array_shops.getJSONObject(i);
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("id", json_shops.getString("id"));
                                        map.put("sort", json_shops.getInt("sort"));
                                        map.put("name", json_shops.getString("name"));
                                        map.put("photo", ParamConfig.HTTP_IMG_URL + json_shops.getString("photo"));
                                        listDatas.add(map);
                                    }

                                    // Built only after every shop is added, because the page count
                                    // comes from listDatas.size().
                                    initGridPager();
                                }
                                JSONArray array_pics = json_data.getJSONArray("pic");//图片数组
                                // img_list_banner was cleared above, so the banner shows only this
                                // reply's pictures.
                                startBanner(array_pics);
                                Log.i(ParamConfig.TAG, "array_newGoods  " + array_newGoods);
                                Log.i(ParamConfig.TAG, "array_topGoods  " + array_topGoods);
                                Log.i(ParamConfig.TAG,"array_packageGoods  "+array_packageGoods);
                                Log.i(ParamConfig.TAG, "array_shops  " + array_shops);
                                Log.i(ParamConfig.TAG, "array_pics  " + array_pics);

                            } else {

                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case REQUEST_FAILED:

                    break;
                case REQUEST_ERROR:

                    break;
                case 3:
                    // Sent by runGetWeather after it fills the weather views; removing callbacks
                    // drops any repost still pending.
                    handler.removeCallbacks(runGetWeather);
                    break;
                case 4:
                    //已获取定位,停止定位并获取学校
                    Log.i(ParamConfig.TAG, "给定位赋值,停止循环获取定位信息");
                    handler.removeCallbacks(runGetLocation);
                    getSchool();
                    break;
                case 5:
                    // School-list reply: the first entry becomes the current school, its id is
                    // stored as the area id that getData sends, then the home data loads. An empty
                    // array makes getJSONObject(0) throw; the catch swallows it and no home data
                    // is fetched.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if ("200".equals(jsonObject.getString("resultCode"))) {

                                JSONArray array_data = jsonObject.getJSONArray("data");
                                txt_location.setText(array_data.getJSONObject(0).getString("name"));

                                UserManager.setAreaID(array_data.getJSONObject(0).getString("id"));
                                getData();
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Checks only once per post; if CITY_NAME is still null nothing reposts it, and a tap on the
     * weather icon posts it again.
     */
    Runnable runGetLocation = new Runnable() {
        @Override
        public void run() {
            if (ParamConfig.CITY_NAME != null) {
                handler.sendEmptyMessage(4);
            }

        }
    };
    Runnable runGetWeather = new Runnable() {
        @Override
        public void run() {
            // Weather counts as ready once DayType is non-empty; WenDu is shown with it without
            // its own check.
            if (!TextUtils.isEmpty(ParamConfig.DayType)) {
                txt_weather.setText(ParamConfig.DayType);
                txt_temp.setText(ParamConfig.WenDu);
                switchWeatherImg(ParamConfig.DayType);
                handler.sendEmptyMessage(3);
            } else {
                handler.postDelayed(runGetWeather, 500);
            }
        }
    };

    private ImageView[] ivPoints;

    /**
     * Builds a Dish from one dish object of the server's lists (home/list, home/shopgoods). Any
     * missing key or wrong type throws, as the callers expect.
     */
    public static Dish parseDish(JSONObject json_goods) throws JSONException {
        // Prices and fees use getInt, which truncates a fractional value, for example 12.5 becomes
        // 12; updateDate is read as a long and kept as its decimal text.
        Dish dish = new Dish();

        dish.setDishID(json_goods.getString("id"));//菜品ID
        dish.setShopopenDate(json_goods.getString("shopopenDate"));
        dish.setOfficename(json_goods.getString("officename"));//分公司名称
        dish.setOfficeid(json_goods.getString("officeid"));
        dish.setDish_img_large(json_goods.getString("photo1"));
        dish.setDish_img(json_goods.getString("photo"));

        dish.setUpdateDate(json_goods.getLong("updateDate") + "");
        dish.setShopisShow(json_goods.getString("shopisShow"));
        dish.setShopName(json_goods.getString("shopname"));
        dish.setShopstaus(json_goods.getString("shopstaus"));//商家状态

        dish.setShopId(json_goods.getString("shopid"));
        dish.setDishPrice(json_goods.getInt("price"));
        dish.setWraperfee(json_goods.getInt("wraperfee"));

        dish.setDish_userable(json_goods.getString("useable"));
        dish.setDish_introduce(json_goods.getString("description"));
        dish.setDishName(json_goods.getString("name"));
        dish.setShopcloseDate(json_goods.getString("shopcloseDate"));
        dish.setEatefee(json_goods.getInt("eatfee"));
        return dish;
    }

    /**
     * 初始化gridView
     */
    private void initGridPager() {
        // The 1.0 factor forces floating division so ceil rounds up: 17 shops give 2.125, then 3
        // pages; no shops give 0 pages, an empty pager and no dots.
        totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);
        for (int i = 0; i < totalPage; i++) {
            GridView gridView = (GridView) View.inflate(getActivity(), R.layout.item_main_tab, null);
            // Each page's adapter receives the whole shop list, its page index i and the page
            // size; the field ends up holding the last page's adapter.
            gridViewAdpter = new MainGridViewAdpter(getActivity(), listDatas, i, mPageSize);
            gridView.setAdapter(gridViewAdpter);
            viewPagerList.add(gridView);
            gridViewAdpter.notifyDataSetChanged();
        }
        viewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.notifyDataSetChanged();

        //指示器
        group.removeAllViews();
       ivPoints = new ImageView[totalPage];
        for (int i = 0; i < totalPage; i++) {
            ivPoints[i] = new ImageView(getActivity());
            // Only the first dot starts focused, matching page 0 shown after setAdapter.
            if (i == 0) {
                ivPoints[i].setImageResource(R.drawable.page_focuese);
            } else {
                ivPoints[i].setImageResource(R.drawable.page_unfocused);
            }
            ivPoints[i].setPadding(8, 8, 8, 8);
            group.addView(ivPoints[i]);
        }
        // Replaces any earlier listener; on each page change it focuses the dot at that position
        // and unfocuses all others.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        ivPoints[i].setImageResource(R.drawable.page_focuese);
                    } else {
                        ivPoints[i].setImageResource(R.drawable.page_unfocused);
                    }
                }
            }
        });


    }

    /**
     * 广告栏
     */
    private void initBanner() {
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new GlideImageLoader());//设置图片加载器
        banner.setBannerAnimation(Transformer.Default);//设置样式
        banner.isAutoPlay(true);//设置自动轮播
        // Each picture stays 1500 ms before the banner moves on.
        banner.setDelayTime(1500);//设置轮播时间
        banner.setIndicatorGravity(BannerConfig.CENTER);//设置指示器位置（当banner模式中有指示器时）
    }

    /**
     * 添加BannerView
     */
    private void startBanner(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                // A failure partway keeps the images added so far, but the banner is then neither
                // given images nor started.
                img_list_banner.add(ParamConfig.HTTP_IMG_URL + jsonObject1.getString("image"));
            }
            banner.setImages(img_list_banner);
            banner.start();//最后调用banner.start()方法启动轮播
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void add(View view, int postion) {
        // The list adapter calls this when a dish is added, so the cart badge follows the new
        // count.
        showTotalPrice();
    }

    @Override
    public void remove(View view, int postion) {

    }

    /**
     * 改变数量
     */
    private void showTotalPrice() {
        // Badge shows the count when the cart holds more than zero; a null cart or zero hides it.
        // It is MainActivity's static TextView, so MainActivity must have set it first.
        if (shopCart != null && shopCart.getShoppingAccount() > 0) {
            MainActivity.txt_shoppingCar_btn_productCount.setVisibility(View.VISIBLE);
            MainActivity.txt_shoppingCar_btn_productCount.setText("" + shopCart.getShoppingAccount());
        } else {
            MainActivity.txt_shoppingCar_btn_productCount.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_location:
                Intent intent = new Intent(getActivity(), LocationActivity.class);
                // Request code 101 is the one onActivityResult checks.
                startActivityForResult(intent, 101);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.img_weather:
                // Reruns the one-shot location check after a second; if a city is present it
                // fetches the school list and reloads the page.
                handler.postDelayed(runGetLocation, 1000);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            try {
                String school = data.getStringExtra("location_school");
                // An empty school leaves the label and data unchanged; otherwise getData reloads
                // with whatever area id UserManager holds.
                if (!TextUtils.isEmpty(school)) {
                    txt_location.setText(school);
                    getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The POST runs on a new thread to keep it off the main thread; the result goes back
        // through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("custname", UserManager.getUserName());
                    // Area id comes from UserManager, which the school-list reply (message 5)
                    // sets.
                    jsonObject.put("areaId", UserManager.getAreaID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = ParamConfig.HTTP_URL + "home/list";
                String result = httpUtils.OkHttpByPost(jsonObject.toString(), url);
                // On an empty result no message is sent, so the page keeps its current content.
                if (!TextUtils.isEmpty(result)) {
                    Message msg = new Message();
                    msg.what = REQUEST_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 刷新数据
     */
    public static void refreshMainListViewAdapter() {
        // Null until some MainFragment has run initData.
        if (mainListViewAdapter != null) {
            mainListViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(ParamConfig.TAG, "onStart");
        // Autoplay is started here and stopped in onStop, so the banner scrolls only while the
        // fragment is visible.
        banner.startAutoPlay();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(ParamConfig.TAG, "onResume");
        // Without an area id the school list is fetched on every resume, alongside the location
        // path, which also calls getSchool; both replies go through message 5 and reload the home
        // data.
        if (TextUtils.isEmpty(UserManager.getAreaID())) {
            getSchool();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(ParamConfig.TAG, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The checks and replies still queued belong to the view that is going.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(ParamConfig.TAG, "onStop");
        banner.stopAutoPlay();

    }

    /*
    获取学校信息
     */
    private void getSchool() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String url = ParamConfig.HTTP_URL + "home/schoollist";

                    // Request body carries only the device type, so the list does not depend on
                    // the user.
                    String result = httpUtils.OkHttpByPost("{\"deviceType\":\"android\"}", url);

                    if (!TextUtils.isEmpty(result)) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /*
    根据天气切换图片
     */
    private void switchWeatherImg(String s) {
        // Keywords are tested in this order and the first match wins; a string with none of them
        // keeps the current icon.
        if (s.indexOf("晴") > -1) {
            img_weather.setImageResource(R.mipmap.qing);
        } else if (s.indexOf("雨") > -1) {
            img_weather.setImageResource(R.mipmap.yu);
        } else if (s.indexOf("雪") > -1) {
            img_weather.setImageResource(R.mipmap.xue);
        } else if (s.indexOf("阴") > -1) {
            img_weather.setImageResource(R.mipmap.yin);
        } else if (s.indexOf("云") > -1) {
            img_weather.setImageResource(R.mipmap.yun);
        }
    }
}
