/*
 * Lets a user either reset a forgotten password with an SMS code or change a known one, with the
 * mode taken from the "pageType" intent extra. The code button starts a 30-second countdown and
 * asks SMSSDK to send a code. The SMS callback and the two network workers all report back by
 * message number through one main-looper Handler. The running flag ties the countdown to the
 * button: each tick sets it, and it is cleared when the timer ends or the send fails. The confirm
 * button checks the fields, then calls resetPwd or updatePwd by mode, and a successful reply
 * closes the screen.
 */
package com.pelvofen.yunshangcanting.activity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{
    ImageView img_title_left;
    TextView txt_title_middle;
    Button btn_enter,btn_register_getCode;
    EditText edit_reg_phone,edit_reg_pwd,edit_reg_code,edit_reg_newpwd;
    /**
     * Holds "changePWD" or "login" from the intent, or null when the extra is absent. With any
     * other value, neither the layout branch in initData nor the submit branch in onClick runs, so
     * confirm does nothing after the phone and password checks.
     */
    String pageType = "";
    /**
     * Stays true from the countdown's first tick until onFinish or a what = 2 message clears it.
     */
    boolean running = false;
    LinearLayout linear_newPwd,linear_checkCode;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pwd);
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title_middle = (TextView)findViewById(R.id.txt_title_middle);
        btn_enter = (Button)findViewById(R.id.btn_register);
        btn_register_getCode = (Button)findViewById(R.id.btn_register_getCode);
        edit_reg_phone = (EditText)findViewById(R.id.edit_reg_phone);
        edit_reg_pwd = (EditText)findViewById(R.id.edit_reg_pwd);
        edit_reg_code = (EditText)findViewById(R.id.edit_reg_code);
        linear_newPwd = (LinearLayout)findViewById(R.id.linear_newPwd);
        linear_checkCode = (LinearLayout)findViewById(R.id.linear_checkCode);
        edit_reg_newpwd = (EditText)findViewById(R.id.edit_reg_newpwd);
    }

    @Override
    protected void initData() {
        txt_title_middle.setText("修改密码");
        btn_enter.setText("确认修改");
        pageType = getIntent().getStringExtra("pageType");
        // changePWD hides the SMS code row and shows the new-password row; login does the reverse.
        if ("changePWD".equals(pageType)){
            linear_checkCode.setVisibility(View.GONE);
            linear_newPwd.setVisibility(View.VISIBLE);
        }else if ("login".equals(pageType)){
            linear_checkCode.setVisibility(View.VISIBLE);
            linear_newPwd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        img_title_left.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
        btn_register_getCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_register_getCode://获取验证码
                String loginno = edit_reg_phone.getText().toString().trim();
                if (TextUtils.isEmpty(loginno)){
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // While the countdown runs the button stays off and no second code is sent.
                if (running){
                    // The button is disabled only here, on a tap during the countdown; onFinish or
                    // a failed send enables it again.
                    btn_register_getCode.setEnabled(false);
                    return;
                }else {
                    // The timer starts before the request, so the countdown runs whether or not
                    // the send later succeeds; a failed send cancels it through what = 2.
                    downTimer.start();
                }
                sendCode(loginno);
                break;
            case R.id.img_title_left://返回
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_register://确认修改
                String phone = edit_reg_phone.getText().toString().trim();
                String newPwd = edit_reg_newpwd.getText().toString().trim();
                // In login mode this field's text goes to resetPwd as the new password; in
                // changePWD mode it is the old password and edit_reg_newpwd holds the new one.
                String oldPwd = edit_reg_pwd.getText().toString().trim();
                String code = edit_reg_code.getText().toString();
                if (TextUtils.isEmpty(phone)){
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This check runs before the mode branch, so both modes need the password field
                // filled.
                if (TextUtils.isEmpty(oldPwd)){
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("login".equals(pageType)){
                    if (TextUtils.isEmpty(code)){
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resetPwd(phone,oldPwd,code);
                }else if ("changePWD".equals(pageType)){
                    if (TextUtils.isEmpty(newPwd)){
                        Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updatePwd(phone,oldPwd,newPwd);
                }
                break;
        }
    }

    /**
     * Counts down 30 seconds in 1-second steps; onTick shows the whole seconds left by integer
     * division, so 14500 ms remaining reads "14秒".
     */
    private CountDownTimer downTimer = new CountDownTimer(30000,1000) {
        @Override
        public void onTick(long l) {
            running = true;
            btn_register_getCode.setText(l/1000+"秒");
        }

        @Override
        public void onFinish() {
            running = false;
            btn_register_getCode.setEnabled(true);
            btn_register_getCode.setText("重新发送");
        }
    };

    /**
     * The post runs on a worker thread because a blocking network call on the main thread is not
     * allowed. A resultCode of "200" posts what = 3; any other code posts 0 with the server's
     * message, and an empty reply or any exception posts 0 with "修改失败".
     */
    protected void resetPwd(final String phone, final String pwd, final String code){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL+"cust/resetPwd";
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType","android");
                    jsonObject.put("smsCode",code);
                    jsonObject.put("loginno",phone);
                    // The pwd argument is sent under "newpwd" next to the SMS code; no old
                    // password is part of this request.
                    jsonObject.put("newpwd",pwd);
                    OkHttpUtils okHttpUtils = new OkHttpUtils(FindPwdActivity.this);
                    String result = okHttpUtils.OkHttpByPost(jsonObject.toString(),url);
                    if (!TextUtils.isEmpty(result)){
                        // getString throws if "resultCode" is missing; the catch below then reports
                        // the failure.
                        JSONObject reply = new JSONObject(result);
                        if ("200".equals(reply.getString("resultCode"))){
                            handler.sendEmptyMessage(3);
                        }else {
                            handler.obtainMessage(0, reply.getString("message")).sendToTarget();
                        }
                    }else {
                        handler.obtainMessage(0, "修改失败").sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.obtainMessage(0, "修改失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 修改用户密码
     * @param phone             登录账号
     * @param oldpwd            旧密码
     * @param newPwd            新密码
     */
    private void updatePwd(final String phone,final String oldpwd,final String newPwd){
        // Reply handling matches resetPwd: "200" posts what = 3, any other code posts 0 with the
        // server's message, and an empty reply or any exception posts 0 with "修改失败".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ParamConfig.HTTP_URL+"cust/updatePwd";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType","android");
                    // Name and id come from UserManager rather than the form, while loginno comes
                    // from the typed phone number.
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("loginno",phone);
                    jsonObject.put("newpwd",newPwd);
                    jsonObject.put("oldpwd",oldpwd);
                    OkHttpUtils okHttpUtils = new OkHttpUtils(FindPwdActivity.this);
                    String result = okHttpUtils.OkHttpByPost(jsonObject.toString(),url);
                    if (!TextUtils.isEmpty(result)){
                        JSONObject reply = new JSONObject(result);
                        if ("200".equals(reply.getString("resultCode"))){
                            handler.sendEmptyMessage(3);
                        }else {
                            handler.obtainMessage(0, reply.getString("message")).sendToTarget();
                        }
                    }else {
                        handler.obtainMessage(0, "修改失败").sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.obtainMessage(0, "修改失败").sendToTarget();
                }
            }
        }).start();
    }

    //获取验证码
    public void sendCode(String phone) {
        // afterEvent turns the SDK result into a message: RESULT_COMPLETE posts 1, and anything
        // else posts 2. The handler has no case for 1, so after a sent code the countdown simply
        // runs out.
        EventHandler eh = new EventHandler(){
            public void afterEvent(int event, int result, Object data) {
                // One answer per request: the handler is dropped once it has had it.
                SMSSDK.unregisterEventHandler(this);
                if (result== SMSSDK.RESULT_COMPLETE){
                    handler.sendEmptyMessage(1);
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        };
        // Registered before the request is made, so a listener is already in place when the result
        // comes back.
        SMSSDK.registerEventHandler(eh); //注册短信回调
        // "86" is passed as the country code along with the phone number.
        SMSSDK.getVerificationCode("86", phone);
    }

    /*
    *  1成功
    *  2发送失败
    *  3修改成功
    *  0修改失败, obj 是提示
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so worker threads and the SMS callback can
            // safely touch views through it. what = 2 stops the countdown and resets the button;
            // what = 3 and 0 answer the reset or change.
            switch (msg.what){
                case 2:
                    downTimer.cancel();
                    running = false;
                    btn_register_getCode.setEnabled(true);
                    btn_register_getCode.setText("重新发送");
                    break;
                case 3:
                    Toast.makeText(FindPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 0:
                    // Every shown sender of what = 0 attaches a String, so obj is set whenever
                    // this case runs.
                    Toast.makeText(FindPwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the button after the activity is destroyed.
        downTimer.cancel();
    }
}
