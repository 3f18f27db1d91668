/*
 * Shows the membership tiers and a banner of meal photos, and starts payment for the chosen tier
 * through Alipay or WeChat. Each time the screen resumes, getData posts the user's details from a
 * worker thread, and the main-looper handler turns the reply into one radio button per tier plus
 * the banner slides. Checking a button stores that tier's name and id. The charge button first
 * sends the user to PayTypeActivity (request 501) until a pay type comes back, then
 * getAppLyVipOrder places the order. The handler carries each step forward by message code: 2
 * places the order and fetches pay parameters, 3 and 5 run Alipay, and 4 starts WeChat.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.customViews.FlexRadioGroup;
import com.pelvofen.yunshangcanting.customViews.GlideImageLoader;
import com.pelvofen.yunshangcanting.pay.PayResult;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.ScreenUtil;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPActivity extends BaseActivity implements View.OnClickListener {


    ImageView img_left;
    TextView txt_title;
    FlexRadioGroup radiogroup_vip;
    Button btn_charge;

    /**
     * One map per tier with keys name, id and describes, in server order; an entry's position is
     * also its radio button's view id.
     */
    List<HashMap<String, Object>> markList;
    /**
     * Set only by the check listener; id is sent as marketId when the order is placed.
     */
    String name, id;//特权和id

    Banner banner;
    List<String> bannerImgs;

    /**
     * Filled only from PayTypeActivity's result; case 2 starts a payment only when it is exactly
     * "支付宝" or "微信".
     */
    String payType = "";//支付方式：支付宝、微信

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_vip);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        radiogroup_vip = (FlexRadioGroup) findViewById(R.id.radiogroup_vip);
        btn_charge = (Button) findViewById(R.id.btn_applyForVIP);
        banner = (Banner) findViewById(R.id.banner);
    }

    @Override
    protected void initData() {
        txt_title.setText("我的会员");

        markList = new ArrayList<>();
        bannerImgs = new ArrayList<>();

        // Registers the app id with the WeChat API before case 4 can call sendReq.
        MyCustomApplication.getWxapi().registerApp(ParamConfig.WX_APPID);

        //设置图片从网络加载
        initBanner();
    }

    /**
     * Rebuilds the group from scratch, so calling it again after a refresh leaves no stale
     * buttons.
     */
    private void createRadioButton(List<HashMap<String, Object>> rboList) {
        //清除所有子View
        radiogroup_vip.removeAllViews();

        for (int i = 0; i < rboList.size(); i++) {

            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.custom_radiobtn, null);
            rb.setText(rboList.get(i).get("name").toString());
            rb.setGravity(Gravity.CENTER);
            // The view id is the list index, so the check listener can read
            // markList.get(checkedId) directly; for example, the third button has id 2 and maps to
            // markList.get(2).
            rb.setId(i);

            // Each button is a third of the screen wide and a seventh of it high; on a 1080 px
            // wide screen that is 360 by 154 px, because integer division drops the fraction of
            // 154.28.
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ScreenUtil.getScreenWidth(this)/3,ScreenUtil.getScreenWidth(this)/7);
            // A 10 dp margin goes on all four sides and is converted to pixels for this screen's
            // density.
            int margin = ScreenUtil.dp2px(this, 10);
            lp.setMargins(margin, margin, margin, margin);
            rb.setLayoutParams(lp);

            radiogroup_vip.addView(rb);//添加radiobutton到RadioGroup中

            // 默认选中
            if (i == 0) {
                rb.setChecked(true);
            }
        }
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(this);
        btn_charge.setOnClickListener(this);
        radiogroup_vip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This works only while button ids match markList positions, which
                // createRadioButton guarantees.
                name = markList.get(checkedId).get("name").toString();
                id = markList.get(checkedId).get("id").toString();
                Log.i(ParamConfig.TAG, "选中：" + name + "  id:" + id);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_applyForVIP:
                //如果未选择支付方式就先选择支付方式
                if(TextUtils.isEmpty(payType)) {
                    Intent intent = new Intent(this, PayTypeActivity.class);
                    intent.putExtra("page", "VIPActivity");
                    // Request code 501 is matched in onActivityResult to store the chosen pay
                    // type.
                    startActivityForResult(intent, 501);
                }else
                {
                    //申请下单
                    getAppLyVipOrder();
                }
                break;
            case R.id.img_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    /**
     * This only configures the banner; the images are supplied and start() is called in handler
     * case 1, after data arrives.
     */
    private  void  initBanner()
    {
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置轮播的动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(1500);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
    }
    //查询数据
    private void getData() {
        // The request runs off the main thread, and its reply is passed to the handler as message
        // 1, or as 0 when the reply is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL + "memb/marklist";

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getUserName());
                    jsonObject.put("custid", UserManager.getUserId());


                    String result = new OkHttpUtils(VIPActivity.this).OkHttpByPost(jsonObject.toString(), url);

                    // An empty reply sends message 0, which the handler ignores, so the screen
                    // keeps whatever it showed before.
                    if (!TextUtils.isEmpty(result)) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }
    //会员申请下单的方法
    private void getAppLyVipOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL + "order/memOrder";

                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("custid", UserManager.getUserId());
                    // Uses the id of the currently checked tier.
                    jsonObject.put("marketId", id);

                    String result = new OkHttpUtils(VIPActivity.this).OkHttpByPost(jsonObject.toString(), url);

                    // An empty reply posts no message, so the user gets no feedback for it.
                    if (!TextUtils.isEmpty(result)) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Bound to the main looper so that replies from worker threads update views on the UI thread;
     * message codes chain the flow 1 (tiers), 2 (order), 3 or 4 (pay parameters), 5 (Alipay
     * result).
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    //查询数据
                    try {
                        // Both lists are cleared before parsing, so a reply that fails to parse
                        // leaves them empty; the buttons go with them, as they index markList.
                        markList.clear();
                        radiogroup_vip.removeAllViews();
                        bannerImgs.clear();
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // resultCode is compared as the string "200"; any other value shows the
                        // server's message instead.
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            JSONArray markArray = jsonObject.getJSONObject("data").getJSONArray("markets");
                            // Both arrays must be present under data; if either is missing, an
                            // exception is thrown before any buttons are built.
                            JSONArray mealsArray = jsonObject.getJSONObject("data").getJSONArray("meals");

                            for (int i = 0; i < markArray.length(); i++) {
                                String name = markArray.getJSONObject(i).getString("name");
                                String id = markArray.getJSONObject(i).getString("id");
                                String describes = markArray.getJSONObject(i).getString("describes");

                                HashMap<String, Object> map = new HashMap<>();
                                map.put("name", name);
                                map.put("id", id);
                                map.put("describes", describes);
                                markList.add(map);
                            }
                            //生成特权按钮
                            createRadioButton(markList);

                            // Each meal adds two slides, photo1 and then photo2, each prefixed
                            // with the image host; three meals give six slides.
                            for(int i=0;i<mealsArray.length();i++)
                            {
                                String imgPath1 = mealsArray.getJSONObject(i).getString("photo1");
                                String imgPath2 = mealsArray.getJSONObject(i).getString("photo2");
                                bannerImgs.add(ParamConfig.HTTP_IMG_URL+imgPath1);
                                bannerImgs.add(ParamConfig.HTTP_IMG_URL+imgPath2);
                            }

                            banner.setImages(bannerImgs);
                            banner.start();
                        } else {
                            Toast.makeText(VIPActivity.this, "请求数据失败:" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    //支付下单
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());

                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            // Declared final so the payment threads below can capture it.
                            final String orderNo = jsonObject.getJSONObject("data").getString("orderNo");

                            if ("支付宝".equals(payType)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-empty reply goes to case 3 as the Alipay order
                                        // string.
                                        String str = new OkHttpUtils(VIPActivity.this).AliPay(orderNo, "0", "2");
                                        if (!TextUtils.isEmpty(str)) {
                                            Message msg = new Message();
                                            msg.obj = str;
                                            msg.what = 3;
                                            handler.sendMessage(msg);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }).start();

                            } else if ("微信".equals(payType)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-empty reply goes to case 4, to be parsed into a
                                        // WeChat pay request.
                                        String str = new OkHttpUtils(VIPActivity.this).WXPay(orderNo, "0", "2");
                                        if (!TextUtils.isEmpty(str)) {
                                            Message msg = new Message();
                                            msg.obj = str;
                                            msg.what = 4;
                                            handler.sendMessage(msg);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            Toast.makeText(VIPActivity.this, "支付失败:" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {

                        final String aliOrdeInfo = msg.obj.toString();
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow finishes, which is why it
                                // runs on its own thread; passing true shows the SDK's loading
                                // view.
                                PayTask alipay = new PayTask(VIPActivity.this);
                                Map<String, String> result = alipay.payV2(aliOrdeInfo, true);

                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {
                            String wxOrdeInfo = msg.obj.toString();

                            JSONObject json = new JSONObject(wxOrdeInfo);

                            // optString returns "" instead of throwing when resultCode is missing,
                            // which sends that case to the error branch.
                            if ("200".equals(json.optString("resultCode"))) {
                                PayReq req = new PayReq();
                                // Every signing field comes from the data object and must be
                                // present; a missing one throws and the request is never sent.
                                req.appId = json.getJSONObject("data").getString("appid");
                                req.partnerId = json.getJSONObject("data").getString("partnerid");
                                req.prepayId = json.getJSONObject("data").getString("prepayid");
                                req.nonceStr = json.getJSONObject("data").getString("noncestr");
                                req.timeStamp = json.getJSONObject("data").getString("timestamp");
                                req.packageValue = json.getJSONObject("data").getString("package");
                                req.sign = json.getJSONObject("data").getString("sign");
                                req.extData = "app data";
                                Toast.makeText(VIPActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();

                                // This hands the request to WeChat; the handler receives no result
                                // message for it.
                                MyCustomApplication.getWxapi().sendReq(req);
                            } else {
                                Log.d("PAY_GET", "返回错误" + json.getString("message"));
                                Toast.makeText(VIPActivity.this, "返回错误" + json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    // 处理支付结果
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VIPActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VIPActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, including coming back from PayTypeActivity, so
        // the tiers are refetched and the buttons rebuilt each time.
        getData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves any earlier payType unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 501:
                    // An empty or missing choice is ignored, so payType keeps its earlier value.
                    String zhifu = data.getStringExtra("zhifu");
                    if(!TextUtils.isEmpty(zhifu))
                    {
                        payType = zhifu;
                    }
                    break;

            }
        }
    }
}
