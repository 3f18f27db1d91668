package com.pelvofen.yunshangcanting.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;

import org.json.JSONObject;

/**
 * Register screen. It is the forgot-password screen's code flow (phone, password and SMS code, the
 * same code button and empty-field toasts), sending cust/register instead of a password reset.
 */
public class RegisterActivity extends FindPwdActivity {

    @Override
    protected void initData() {
        super.initData();
        pageType = "login";
        txt_title_middle.setText("注册");
        btn_enter.setText("注册");
        linear_checkCode.setVisibility(View.VISIBLE);
        linear_newPwd.setVisibility(View.GONE);
    }

    /** Registers phone with password pwd and the SMS code. */
    @Override
    protected void resetPwd(final String phone, final String pwd, final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = registerHandler.obtainMessage(0, "注册失败");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("loginno", phone);
                    jsonObject.put("pwd", pwd);
                    jsonObject.put("smsCode", code);
                    String result = new OkHttpUtils(RegisterActivity.this)
                            .OkHttpByPost(jsonObject.toString(), ParamConfig.HTTP_URL + "cust/register");
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        msg.what = "200".equals(json.getString("resultCode")) ? 1 : 0;
                        msg.obj = msg.what == 1 ? "注册成功" : json.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                registerHandler.sendMessage(msg);
            }
        }).start();
    }

    /** what 1: registered, the screen closes; obj is the text to show. */
    Handler registerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            if (msg.what == 1) {
                finish();
            }
        }
    };
}
