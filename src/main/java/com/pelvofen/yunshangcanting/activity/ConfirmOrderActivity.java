/*
 * Runs the confirm-order screen. It shows either an earlier order passed in the Intent extra
 * "order" or the contents of the shared shopping cart. Three child screens pick the address, the
 * remark and the payment method. When the user taps pay, the address text and payment label are
 * checked, and createOrder posts the order JSON from a worker thread. The main-looper handler then
 * reads the new orderNo from message 1 and starts a worker for the chosen channel, which reports
 * back as message 3 and then 4 for Alipay, 5 for WeChat or 6 for balance. orderEntry, the address
 * fields and payType are written early and read by these later steps, so they form the screen's
 * shared state.
 */
package com.pelvofen.yunshangcanting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.adapters.OrderListGoodsAdapter;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.Shops;
import com.pelvofen.yunshangcanting.pay.PayResult;
import com.pelvofen.yunshangcanting.responseEntry.Order;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick switch serves all five views registered
 * in initListener.
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    ImageView img_left, img_change_address;
    TextView txt_title, txt_address_place, txt_address_info, txt_beizhu, txt_zhifu, txt_canhe, txt_peisong;
    TextView txt_order_totalPrice, txt_order_payPrice;
    ListView ListView_order_detail;
    Button btn_pay;
    /**
     * Rows for the goods list, one map per goods line, built in initData and handed to the adapter
     * in a single setList call.
     */
    List<HashMap<String, Object>> orderList;
    OrderListGoodsAdapter orderListGoodsAdapter;
    RelativeLayout relative_beizhu, relative_zhifu;
    /**
     * These start empty, so createOrder sends empty strings unless the default address or the
     * picker result (400) has filled them.
     */
    String linkPerson = "";
    String id = "";
    String sex = "";
    String defaultaddr = "";
    String tel = "";
    String doorNo = "";
    String name = "";
    /**
     * Set from the payment label on each pay tap. The handler reads it again when message 1
     * arrives to choose the payment channel.
     */
    String payType = "";

    @Override
    protected void initViews() {
        // initData and initListener both dereference these fields, so this lookup has to run
        // before either of them.
        setContentView(R.layout.activity_confirm_order);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        txt_address_place = (TextView) findViewById(R.id.txt_address_place);
        txt_address_info = (TextView) findViewById(R.id.txt_address_info);
        img_change_address = (ImageView) findViewById(R.id.img_change_address);
        ListView_order_detail = (ListView) findViewById(R.id.noscroll_order_detail);
        txt_canhe = (TextView) findViewById(R.id.txt_canhe);
        txt_peisong = (TextView) findViewById(R.id.txt_peisong);
        txt_order_totalPrice = (TextView) findViewById(R.id.txt_order_totalPrice);
        txt_order_payPrice = (TextView) findViewById(R.id.txt_order_payPrice);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        relative_beizhu = (RelativeLayout) findViewById(R.id.relative_beizhu);
        relative_zhifu = (RelativeLayout) findViewById(R.id.relative_zhifu);
        txt_beizhu = (TextView) findViewById(R.id.txt_beizhu);
        txt_zhifu = (TextView) findViewById(R.id.txt_zhifu);
    }

    @Override
    protected void initData() {
        txt_title.setText("立即支付");
        orderList = new ArrayList<>();
        orderListGoodsAdapter = new OrderListGoodsAdapter(ConfirmOrderActivity.this);
        ListView_order_detail.setAdapter(orderListGoodsAdapter);
        // A non-null order means ordering again from an existing order; null means checking out
        // the cart. The same test on orderEntry picks the branch again in createOrder and in the
        // handler's amount.
        orderEntry = (Order) getIntent().getSerializableExtra("order");
        if (orderEntry != null) {
            try {
                // Amounts are held in hundredths and shown divided by 100.
                txt_canhe.setText("￥ " + orderEntry.getEatfee() / 100);
                txt_peisong.setText("￥ " + orderEntry.getWapperfee() / 100);
                txt_order_totalPrice.setText("￥ " + orderEntry.getPrice() / 100);
                // The payable amount here is goods price plus both fees. The cart branch below
                // shows getShoppingTotalPrice on its own instead.
                txt_order_payPrice
                        .setText(orderEntry.getPrice() / 100 + orderEntry.getEatfee() / 100 + orderEntry.getWapperfee() / 100
                                + "");
                // Goods from every shop are flattened into one list, so the screen shows a single
                // list with the shop name on each row rather than a list per shop.
                List<Order.ShopsBean> shopsBeanList = new ArrayList<>();
                List<Order.ShopsBean.GoodsBean> goodsBeanList = new ArrayList<>();
                shopsBeanList.addAll(orderEntry.getShopList());
                for (int i = 0; i < shopsBeanList.size(); i++) {
                    goodsBeanList.addAll(shopsBeanList.get(i).getGoodsList());
                }
                for (int i = 0; i < goodsBeanList.size(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    // This branch stores every value as a String. The cart branch stores the raw
                    // price and count objects under the same four keys.
                    map.put("goodsprice", goodsBeanList.get(i).getPrice() / 100 + "");
                    map.put("goodsname", goodsBeanList.get(i).getName() + "");
                    map.put("goodsshopname", goodsBeanList.get(i).getShopName() + "");
                    map.put("goodscount", goodsBeanList.get(i).getNum() + "");
                    orderList.add(map);
                }
                orderListGoodsAdapter.setList(orderList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                // The cart branch divides by 100.00, so the result is a double. For example, 350
                // becomes 3.5 and shows as "￥ 3.5".
                txt_canhe.setText("￥ " + MyCustomApplication.getShopCart().getShoppingTotalEateFee() / 100.00);
                txt_peisong.setText("￥ " + MyCustomApplication.getShopCart().getShoppingTotalWraperfee() / 100.00);
                txt_order_totalPrice.setText("￥ " + MyCustomApplication.getShopCart().getShoppingTotalPrice() / 100.00);
                txt_order_payPrice.setText(MyCustomApplication.getShopCart().getShoppingTotalPrice() / 100.00 + "");
                ArrayList<Dish> dishes = new ArrayList<>();
                // Each distinct Dish key of the single-dish map becomes one row. The row's count
                // comes from getDishSingleAccount, not from how many times the dish appears.
                dishes.addAll(MyCustomApplication.getShopCart().getShoppingSingleMap().keySet());
                for (int i = 0; i < dishes.size(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("goodsprice", dishes.get(i).getDishPrice() / 100.00);
                    map.put("goodsname", dishes.get(i).getDishName());
                    map.put("goodsshopname", dishes.get(i).getShopName());
                    map.put("goodscount", MyCustomApplication.getShopCart().getDishSingleAccount(dishes.get(i)));
                    orderList.add(map);
                }
                orderListGoodsAdapter.setList(orderList);
                HashMap<String, Object> defaultAddress = UserManager.getDefaultAddress();
                // A null or empty map leaves the address text blank, so the pay button refuses to
                // continue until an address is picked.
                if (defaultAddress != null && defaultAddress.size() > 0) {
                    // The fields createOrder sends hold the default address, as the picker's
                    // result (400) sets them.
                    linkPerson = defaultAddress.get("linkPerson").toString();
                    tel = defaultAddress.get("tel").toString();
                    doorNo = defaultAddress.get("doorNo").toString();
                    sex = defaultAddress.get("sex").toString();
                    txt_address_place.setText(defaultAddress.get("name").toString() + "  " + doorNo);
                    txt_address_info.setText(linkPerson + "  " + tel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        relative_beizhu.setOnClickListener(this);
        relative_zhifu.setOnClickListener(this);
        img_change_address.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                finish();
                break;
            case R.id.btn_pay:
                // Despite its name, this holds the address-place text, which is filled by the
                // default address or by the picker result.
                String person = txt_address_place.getText().toString().trim();
                // Only the visible address text is checked. linkPerson, tel, doorNo and sex are
                // filled by the default address in initData or by the address-picker result (400).
                if (TextUtils.isEmpty(person)) {
                    Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label is the only record of the chosen method. It must exactly match one of
                // the three strings, the same ones the handler compares payType against.
                payType = txt_zhifu.getText().toString().trim();
                if (payType.equals("支付宝") || payType.equals("微信") || payType.equals("余额")) {
                    createOrder(linkPerson, tel, doorNo, sex);
                } else {
                    Toast.makeText(this, "请先选择支付方式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.relative_beizhu:
                // Request code 401 returns the remark. onActivityResult writes it into txt_beizhu,
                // which createOrder reads.
                Intent intent_beizhu = new Intent(this, RemarkActivity.class);
                intent_beizhu.putExtra("page", "ConfirmOrderActivity");
                startActivityForResult(intent_beizhu, 401);
                break;
            case R.id.relative_zhifu:
                // Request code 402 returns the payment label in the "zhifu" extra.
                Intent intent_zhifu = new Intent(this, PayTypeActivity.class);
                intent_zhifu.putExtra("page", "ConfirmOrderActivity");
                startActivityForResult(intent_zhifu, 402);
                break;
            case R.id.img_change_address:
                // Request code 400 returns the chosen address fields as separate extras.
                Intent chooseAddIntent = new Intent(ConfirmOrderActivity.this, AddListActivity.class);
                chooseAddIntent.putExtra("page", "ConfirmOrderActivity");
                startActivityForResult(chooseAddIntent, 400);
                break;
            default:
                break;
        }
    }

    /**
     * The address parameter receives doorNo from onClick and is sent as "address".
     */
    private void createOrder(final String linkPerson, final String tel, final String address, final String sex) {
        // The network call runs off the main thread. Its outcome comes back only as a handler
        // message: 1 with the reply text, or 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL + "order/createOrder";
                try {
                    JSONArray shopsArray = new JSONArray();
                    // When ordering again, each stored shop bean goes through Gson into a
                    // JSONObject and is sent unchanged. The remark typed on this screen is applied
                    // only in the cart branch.
                    if (orderEntry != null) {
                        for (int i = 0; i < orderEntry.getShopList().size(); i++) {
                            String jsonObject = new Gson().toJson(orderEntry.getShopList().get(i));
                            shopsArray.put(new JSONObject(jsonObject));
                        }
                    } else {
                        // Cart shops are appended only when checking out from the cart, which sends
                        // the Gson-converted copy below.
                        Set<Map.Entry<String, Shops>> set = MyCustomApplication.getShopCart().getShopCarTotalShops().entrySet();
                        for (Map.Entry<String, Shops> me : set) {
                            // A Gson round trip makes a separate Shops object, so the setPrice and
                            // setRemarks calls below do not change the cart's own entries.
                            Shops value = new Gson().fromJson(new Gson().toJson(me.getValue()), Shops.class);
                            // The copy sent gets price plus both fees, so the server receives the
                            // fee-inclusive amount and the cart keeps its goods price. For example
                            // price 1000, eatfee 100 and wapperfee 200 give 1300.
                            value.setPrice(Integer.valueOf(value.getPrice()) + Integer.valueOf(value.getEatfee()) + Integer.valueOf(value.getWapperfee()));
                            // Every shop in the cart gets the same remark text.
                            value.setRemarks(txt_beizhu.getText().toString());
                            shopsArray.put(value);
                        }
                    }
                    // 借助Gson序列化JSONArray，取出其内部的values字段
                    String shopsJson = new Gson().toJson(shopsArray);
                    // Shop entries added as Shops beans would be written by JSONArray's own
                    // toString as quoted strings, not objects. Serialising the array with Gson
                    // exposes its internal "values" list, so each bean becomes a real JSON object
                    // in shopValues.
                    JSONArray shopValues = new JSONObject(shopsJson).getJSONArray("values");
                    // Logs the converted shop list before it is placed in the request.
                    Log.i(ParamConfig.TAG, "****   " + shopValues.toString());
                    // The request body carries the device type, the logged-in user's name, id and
                    // login number, and the four address values passed in.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("tel", tel);
                    jsonObject.put("linkPerson", linkPerson);
                    jsonObject.put("address", address);
                    jsonObject.put("sex", sex);
                    // The reorder path sends shopsArray as built. The cart path must send
                    // shopValues, because its shopsArray holds Shops beans rather than
                    // JSONObjects.
                    if (orderEntry != null) {
                        jsonObject.put("shopArray", shopsArray);
                    } else {
                        jsonObject.put("shopArray", shopValues);
                    }
                    // An empty reply or an exception sends message 0, which shows 请求失败.
                    String result = new OkHttpUtils(ConfirmOrderActivity.this).OkHttpByPost(jsonObject.toString(), url);
                    if (!TextUtils.isEmpty(result)) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Written once in initData. Null means the screen came from the cart.
     */
    Order orderEntry;
    // 第二步拿到返回的订单信息
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Message codes: 0 means an empty network reply or a failed request and shows 请求失败.
        // 1 is the createOrder reply, 3 is the Alipay order string, 4 is the Alipay result map, 5
        // is the WeChat pay parameters and 6 is the balance-pay reply.
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so every case runs on the UI thread and can
            // show Toasts. Each network call is therefore started on its own new Thread.
            switch (msg.what) {
                case 0:
                    Toast.makeText(ConfirmOrderActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        // Only a resultCode of "200" continues to payment. Any other code shows
                        // the server's message, and a malformed reply is caught and only logged.
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            // The server-assigned order number is the key that every payment call
                            // below uses.
                            final String orderNo = jsonObject.getJSONObject("data").getString("orderNo");
                            // The amount sent to every payment channel is in raw hundredths: the
                            // old order's goods and fees when ordering again, else the cart total,
                            // which already holds the fees.
                            final String orderTotal = (orderEntry != null
                                    ? orderEntry.getPrice() + orderEntry.getEatfee() + orderEntry.getWapperfee()
                                    : MyCustomApplication.getShopCart().getShoppingTotalPrice()) + "";
                            // For example, reordering with price 1000, eatfee 100 and wapperfee
                            // 200 passes "1300" as orderTotal.
                            if ("支付宝".equals(payType)) {
                                //支付宝
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Fetches the Alipay order string for this order. An empty
                                        // reply falls back to message 0.
                                        String aliOrdeInfo = new OkHttpUtils(ConfirmOrderActivity.this).AliPay(orderNo, orderTotal, "3");
                                        if (!TextUtils.isEmpty(aliOrdeInfo)) {
                                            Message message = new Message();
                                            message.obj = aliOrdeInfo;
                                            message.what = 3;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }

                                    }
                                }).start();
                            } else if ("微信".equals(payType)) {
                                //微信
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Fetches the WeChat prepay parameters as JSON text, which
                                        // case 5 parses.
                                        String wxOrdeInfo = new OkHttpUtils(ConfirmOrderActivity.this).WXPay(orderNo, orderTotal, "3");
                                        if (!TextUtils.isEmpty(wxOrdeInfo)) {
                                            Message message = new Message();
                                            message.obj = wxOrdeInfo;
                                            message.what = 5;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }).start();

                            } else if ("余额".equals(payType)) {
                                //余额支付
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Balance pay needs no client SDK step. Its reply goes
                                        // straight to case 6.
                                        String orderInfo = new OkHttpUtils(ConfirmOrderActivity.this)
                                                .BalancePay(orderNo, orderTotal);
                                        if (!TextUtils.isEmpty(orderInfo)) {
                                            Message message = new Message();
                                            message.obj = orderInfo;
                                            message.what = 6;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }

                                    }
                                }).start();
                            }
                        } else {
                            // Another resultCode stops here, so no order number is read and no
                            // payment starts.
                            Toast.makeText(ConfirmOrderActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // An empty order string starts nothing, and no Toast is shown.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        final String aliOrdeInfo = msg.obj.toString();
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                                // payV2 blocks until the Alipay flow ends, so it runs on
                                // payThread. Its result map comes back to the main thread as
                                // message 4.
                                Map<String, String> result = alipay.payV2(aliOrdeInfo, true);
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;
                case 4:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Only the status string decides the outcome. Any status other than "9000",
                    // including a cancel, shows 支付失败.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Toast.makeText(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {
                            String wxOrdeInfo = msg.obj.toString();
                            JSONObject json = new JSONObject(wxOrdeInfo);
                            // optString gives an empty string when resultCode is missing, which
                            // takes the error branch. There, getString("message") throws if that
                            // key is absent too, and the catch only logs.
                            if ("200".equals(json.optString("resultCode"))) {
                                // Every PayReq field comes from the server's "data" object. A
                                // missing key throws before sendReq, so nothing is sent to WeChat.
                                PayReq req = new PayReq();
                                req.appId = json.getJSONObject("data").getString("appid");
                                req.partnerId = json.getJSONObject("data").getString("partnerid");
                                req.prepayId = json.getJSONObject("data").getString("prepayid");
                                req.nonceStr = json.getJSONObject("data").getString("noncestr");
                                req.timeStamp = json.getJSONObject("data").getString("timestamp");
                                req.packageValue = json.getJSONObject("data").getString("package");
                                req.sign = json.getJSONObject("data").getString("sign");
                                req.extData = "app data";
                                Toast.makeText(ConfirmOrderActivity.this, "准备进入支付", Toast.LENGTH_SHORT).show();
                                // Hands the request to the WeChat API object held by the
                                // application. No result for it is handled on this screen.
                                MyCustomApplication.getWxapi().sendReq(req);
                            } else {
                                Log.d("PAY_GET", "返回错误" + json.getString("message"));
                                Toast.makeText(ConfirmOrderActivity.this, "返回错误" + json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6:
                    try {
                        // jsonObject is the local declared in case 1. Java keeps it in scope
                        // across the switch, and it is assigned again here before use.
                        jsonObject = new JSONObject(msg.obj.toString());
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            Toast.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ConfirmOrderActivity.this, jsonObject.getString("message") + "", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing. With RESULT_OK the code reads extras
        // from data without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 402) {
                // An empty label keeps the previous choice, so payType is still checked on the
                // next pay tap.
                String zhifu = data.getStringExtra("zhifu");
                if (!TextUtils.isEmpty(zhifu)) {
                    txt_zhifu.setText(zhifu);
                }
            } else if (requestCode == 400) {
                // All address fields are overwritten by the picker's extras. A missing extra
                // becomes null, which string concatenation shows as the text "null".
                linkPerson = data.getStringExtra("linkPerson");
                id = data.getStringExtra("id");
                sex = data.getStringExtra("sex");
                defaultaddr = data.getStringExtra("defaultaddr");
                tel = data.getStringExtra("tel");
                doorNo = data.getStringExtra("doorNo");
                name = data.getStringExtra("name");
                txt_address_place.setText(name + "  " + doorNo);
                txt_address_info.setText(linkPerson + "  " + tel);
            } else if (requestCode == 401) {
                // An empty remark keeps the earlier text in txt_beizhu.
                String beizhu = data.getStringExtra("beizhu");
                if (!TextUtils.isEmpty(beizhu)) {
                    txt_beizhu.setText(beizhu);
                }
            }
        }
    }
}
