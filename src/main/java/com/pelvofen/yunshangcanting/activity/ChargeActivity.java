/*
 * Tops up the user's balance by a typed amount through a chosen payment channel. The first tap on
 * the charge button opens PayTypeActivity for a result, and onActivityResult stores the returned
 * channel in payType; later taps post a recharge order from a worker thread. The main-thread
 * handler then asks the server for Alipay or WeChat pay data on another thread. Finally it either
 * runs the Alipay PayTask on a thread and reports its status, or sends a WeChat PayReq through the
 * application's API object.
 */
package com.pelvofen.yunshangcanting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.pay.PayResult;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.Map;

import org.json.JSONObject;

public class ChargeActivity extends Activity {
    ImageView img_left;//返回按钮
    TextView txt_title;
    EditText edit_num;//金额输入框
    Button btn_charge;//确认充值

    /**
     * Channel name returned by PayTypeActivity. Once set it stays for the activity's life, so only
     * taps before that open the chooser; only the values 支付宝 and 微信 start a payment after an order
     * is created.
     */
    String payType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        edit_num = (EditText) findViewById(R.id.edit_num);
        btn_charge = (Button) findViewById(R.id.btn_charge);
        txt_title.setText("充值");
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeActivity.this.finish();
            }
        });
        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no pay type is set, the tap only opens the chooser. The order is created on
                // a later tap, once a pay type is stored.
                if (TextUtils.isEmpty(payType)) {
                    Intent intent = new Intent(ChargeActivity.this, PayTypeActivity.class);
                    intent.putExtra("page", "ChargeActivity");
                    // Request code 701 ties the chooser's result to onActivityResult, which
                    // accepts it only together with RESULT_OK.
                    startActivityForResult(intent, 701);
                    return;
                }
                // The trimmed text is passed as typed; the worker thread does the numeric
                // conversion.
                createChargeOrder(edit_num.getText().toString().trim());
            }
        });
    }

    /*生成充值单据*/
    private void createChargeOrder(final String money) {
        // Runs the order request off the main thread. The raw body goes to the handler as what 1,
        // while an empty body or any exception sends what 0 and a retry toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ParamConfig.HTTP_URL + "order/mempayOrder";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    // The typed amount is sent multiplied by 100 and rounded to whole fen. For
                    // example, "12.5" is sent as 1250. Empty or non-numeric input throws, and the
                    // catch shows the request failure.
                    jsonObject.put("balance", Math.round(Double.valueOf(money) * 100));
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    OkHttpUtils okHttpUtils = new OkHttpUtils(ChargeActivity.this);
                    String result = okHttpUtils.OkHttpByPost(jsonObject.toString(), url);
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Main-looper handler joining the steps: 0 is a failure toast, 1 the order reply, 3 the Alipay
     * order string, 4 the Alipay result map and 5 the WeChat pay data. Worker threads only send
     * messages; all UI work and each next step's launch happen here.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ChargeActivity.this, "请求失败，请重试……", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Only resultCode 200 continues to payment; any other code shows the
                        // server's message field.
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            // The order number from this reply is passed to the channel request,
                            // linking the payment to this recharge order.
                            final String orderNo = jsonObject.getString("orderNo");
                            // The amount is read again from the input when the reply arrives and
                            // sent as a decimal string, not the fen value used for the order; for
                            // example "12" becomes "12.0". A non-numeric entry throws here, and
                            // the catch drops the reply.
                            final String balance = "" + Double.valueOf(edit_num.getText().toString().trim());
                            if ("支付宝".equals(payType)) {
                                //获取支付宝支付订单
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        OkHttpUtils okHttpUtils = new OkHttpUtils(ChargeActivity.this);
                                        String alipay = okHttpUtils.AliPay(orderNo, balance, "1");
                                        // A non-empty reply goes on as what 3; an empty one is
                                        // reported as what 0.
                                        if (!TextUtils.isEmpty(alipay)) {
                                            Message message = new Message();
                                            message.obj = alipay;
                                            message.what = 3;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }

                                    }
                                }).start();
                            } else if ("微信".equals(payType)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        OkHttpUtils okHttpUtils = new OkHttpUtils(ChargeActivity.this);
                                        // Despite the variable name, this holds the WeChat JSON
                                        // pay data, handed on as what 5.
                                        String alipay = okHttpUtils.WXPay(orderNo, balance, "1");
                                        if (!TextUtils.isEmpty(alipay)) {
                                            Message message = new Message();
                                            message.obj = alipay;
                                            message.what = 5;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            Toast.makeText(ChargeActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://调用支付宝支付预订单，并付款
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        final String aliOrdeInfo = msg.obj.toString();
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 waits until the Alipay flow ends and returns its result
                                // map, which goes back to the handler as what 4.
                                PayTask alipay = new PayTask(ChargeActivity.this);
                                Map<String, String> result = alipay.payV2(aliOrdeInfo, true);
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;
                case 4://支付宝支付提示
                    // msg.obj is the map from payV2, so the unchecked cast holds for what 4
                    // messages.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ChargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status, whatever its value, is shown as failure.
                        Toast.makeText(ChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 5://微信支付
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {
                            String wxOrdeInfo = msg.obj.toString();
                            JSONObject json = new JSONObject(wxOrdeInfo);
                            // optString gives an empty string when resultCode is absent, so a
                            // missing code falls to the error branch. The data fields use
                            // getString and throw if absent, and the catch only prints that.
                            if ("200".equals(json.optString("resultCode"))) {
                                PayReq req = new PayReq();
                                req.appId = json.getJSONObject("data").getString("appid");
                                req.partnerId = json.getJSONObject("data").getString("partnerid");
                                req.prepayId = json.getJSONObject("data").getString("prepayid");
                                req.nonceStr = json.getJSONObject("data").getString("noncestr");
                                req.timeStamp = json.getJSONObject("data").getString("timestamp");
                                req.packageValue = json.getJSONObject("data").getString("package");
                                req.sign = json.getJSONObject("data").getString("sign");
                                req.extData = "app data"; // optional
                                Toast.makeText(ChargeActivity.this, "准备进入支付", Toast.LENGTH_SHORT).show();
                                // The request goes through the application-wide WeChat API object;
                                // no code in this activity handles the WeChat pay outcome.
                                MyCustomApplication.getWxapi().sendReq(req);
                            } else {
                                Log.d("PAY_GET", "返回错误" + json.getString("message"));
                                Toast.makeText(ChargeActivity.this, "返回错误" + json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result from the 701 request updates payType; a cancelled chooser leaves
        // it as it was, so the next tap opens the chooser again if it is still empty.
        if (Activity.RESULT_OK == resultCode && requestCode == 701) {
            payType = data.getStringExtra("zhifu");
        }
    }
}
