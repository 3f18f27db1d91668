/*
 * Lets the user pick a payment method and returns it to the screen that opened it, with the
 * behaviour chosen by the page extra. The radio group keeps payType up to date. Leaving through
 * the back arrow or the back key calls turnBack, which puts payType in the zhifu extra and sets
 * RESULT_OK. VIP and top-up callers get no balance option.
 */
package com.pelvofen.yunshangcanting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.config.ParamConfig;

/**
 * 支付方式
 */
public class PayTypeActivity extends Activity {
    private ImageView img_left;
    private RadioGroup radioGroup;
    private RadioButton rbo_wx, rbo_ali, rbo_yue;
    private TextView txt_title;
    String page = "";
    /**
     * Stays 微信 until the radio group reports a change, so returning without touching the group
     * yields 微信.
     */
    String payType = "微信";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        initViews();
        initData();
        initListener();
    }

    private void initViews() {
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        radioGroup = (RadioGroup) findViewById(R.id.rbg_pay_type);
        rbo_wx = (RadioButton) findViewById(R.id.rbo_wx);
        rbo_ali = (RadioButton) findViewById(R.id.rbo_alipay);
        rbo_yue = (RadioButton) findViewById(R.id.rbo_balance);

        // Maps each radio button to the label returned in zhifu; an id not listed leaves payType
        // unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbo_wx:
                        Log.i(ParamConfig.TAG,"选中微信 3");
                        payType = "微信";
                        break;
                    case R.id.rbo_alipay:
                        Log.i(ParamConfig.TAG,"选中支付宝 2");
                        payType = "支付宝";
                        break;
                    case R.id.rbo_balance:
                        Log.i(ParamConfig.TAG,"选中余额");
                        payType = "余额";
                        break;
                }
            }
        });
    }

    private void initData() {
        txt_title.setText("支付方式");
        page = getIntent().getStringExtra("page");//"ConfirmOrderActivity"确认订单页进来；VIPActivity：vip页面进来；ChargeActivity：充值页面进来
        if (!TextUtils.isEmpty(page) && (page.equals("VIPActivity")||page.equals("ChargeActivity"))) {//vip和充值页面不要余额支付方式
            rbo_yue.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnBack();
            }
        });
    }

    /**
     * Only the three known page values set a result and close the screen; with any other or
     * missing page the back arrow does nothing. The result reaches whichever activity started this
     * one for a result, and the class set on the intent does not route it. finishActivity closes
     * any activity this one started with that request code.
     */
    private void turnBack() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(page) && page.equals("ConfirmOrderActivity")) {
            intent.setClass(PayTypeActivity.this, ConfirmOrderActivity.class);
            intent.putExtra("zhifu", payType);
            setResult(RESULT_OK, intent);
            finishActivity(402);
            finish();
        }
        else if (!TextUtils.isEmpty(page) && page.equals("VIPActivity")) {//vip页面选择
            intent.setClass(PayTypeActivity.this, ConfirmOrderActivity.class);
            intent.putExtra("zhifu", payType);
            setResult(RESULT_OK, intent);
            // VIP and top-up callers share request code 501.
            finishActivity(501);
            finish();
        }else if (!TextUtils.isEmpty(page) && page.equals("ChargeActivity")) {//充值页面选择
            intent.setClass(PayTypeActivity.this, ConfirmOrderActivity.class);
            intent.putExtra("zhifu", payType);
            setResult(RESULT_OK, intent);
            finishActivity(501);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the screen finishes, or the caller would get a cancel.
        turnBack();
        // For an unknown page, turnBack sets nothing and this call alone closes the screen, so the
        // caller gets RESULT_CANCELED.
        super.onBackPressed();
    }
}
