/*
 * Runs the sign-in screen and offers three routes: phone and password, WeChat authorization, and
 * QQ authorization. For the password route, onClick checks both fields, and login builds a JSON
 * body and posts it on a worker thread. The raw reply is passed through handler to the main
 * thread, where a "200" resultCode stores the customer fields through UserManager and closes the
 * screen. QQ results come back through onActivityResult into listener, whose completion starts
 * getUserInfo on another thread to fetch and log the login info. mTencent and iwxapi are created
 * in initViews and httpUtils in initData, so those must run before any click path.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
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

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.listener.BaseUiListener;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_left;
    private TextView txt_title;

    private Button btn_login;
    private TextView txt_to_register;
    private TextView txt_to_forgetPwd;

    private EditText edit_login_phone;
    private EditText edit_login_pwd;

    private ImageView img_login_weChat;
    private ImageView img_login_qq;

    /**
     * Created in initData and read from the worker thread in login, so it must be set before the
     * login button can be tapped.
     */
    OkHttpUtils httpUtils;

    /**
     * Registered with the WeChat app id in regToWx and used by doWXLogin to send the authorization
     * request.
     */
    private IWXAPI iwxapi;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);

        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);

        btn_login = (Button) findViewById(R.id.btn_login);
        txt_to_register = (TextView) findViewById(R.id.txt_to_register);
        txt_to_forgetPwd = (TextView) findViewById(R.id.txt_to_forgetPwd);

        edit_login_phone = (EditText) findViewById(R.id.edit_login_phone);
        edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);

        img_login_weChat = (ImageView) findViewById(R.id.img_login_weChat);
        img_login_qq = (ImageView) findViewById(R.id.img_login_qq);

        // The application context is used so the Tencent instance does not depend on this screen's
        // own context.
        mTencent = Tencent.createInstance(ParamConfig.QQ_APPID,getApplicationContext());

        regToWx();
    }

    @Override
    protected void initData() {
        txt_title.setText("登录");

        httpUtils = new OkHttpUtils(this);
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        txt_to_register.setOnClickListener(this);
        txt_to_forgetPwd.setOnClickListener(this);

        img_login_weChat.setOnClickListener(this);
        img_login_qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_login:
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                String phone = edit_login_phone.getText().toString().trim();
                String pwd = edit_login_pwd.getText().toString().trim();
                // The phone is checked first, so when both fields are empty only the phone toast
                // appears.
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    login(phone,pwd);
                }
                break;

            case R.id.img_login_weChat:
                doWXLogin();
                break;

            case R.id.img_login_qq:
                doQQLogin();
                break;

            case R.id.img_title_left:
                // The back arrow starts MainActivity explicitly and then finishes this screen.
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;

            case R.id.txt_to_forgetPwd:
                // The extra pageType="login" goes with the intent so FindPwdActivity receives the
                // page it was opened from.
                startActivity(new Intent(this,FindPwdActivity.class).putExtra("pageType","login"));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.txt_to_register:
                startActivity(new Intent(this,RegisterActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    /**
     * 注册到微信
     */
    private void regToWx() {
        // The third argument is the WeChat SDK's signature-check flag; registerApp then registers
        // the same app id with the WeChat client.
        iwxapi = WXAPIFactory.createWXAPI(this, ParamConfig.WX_APPID, true);
        iwxapi.registerApp(ParamConfig.WX_APPID);
    }

    /**
     * QQ 授权登录
     */
    private void doQQLogin() {
        // If a QQ session is already valid, tapping does nothing, so neither the login nor
        // getUserInfo runs.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", listener);
        }
    }

    /**
     * 微信 授权登录
     */
    private void doWXLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for user-info permission, and the state string is returned with the
        // WeChat response so the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        iwxapi.sendReq(req);
    }

    /**
     * 登录
     * @param phone
     * @param pwd
     */
    private void login(final String phone, final String pwd){

        // The HTTP call is blocking and Android forbids network access on the main thread, so it
        // runs here and hands its result to handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", "android");//设备类型
                    jsonObject.put("loginno", phone);
                    jsonObject.put("pwd", pwd);

                } catch (JSONException e) {
                    // A JSONException is only printed, and the request is still sent with whatever
                    // fields were put.
                    e.printStackTrace();
                }

                String result = httpUtils.OkHttpByPost(jsonObject.toString(), ParamConfig.HTTP_URL+"cust/login");
                Message msg = new Message();
                // TextUtils.isEmpty is true for both null and "", so a failed call takes the
                // what=0 branch with the fixed failure text.
                if (!TextUtils.isEmpty(result)) {
                    msg.obj = result;
                    msg.what = 2;
                }else{
                    msg.what = 0;
                    msg.obj = "登录失败";
                }
                handler.sendMessage(msg);
            }
        }).start();


    }

    /**
     * Bound to the main looper so the toasts, UserManager updates and finish all run on the UI
     * thread, whichever thread sent the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

                case 0:
                    Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());

                            String resultCode = jsonObject.getString("resultCode");
                            // Only the string "200" counts as success; any other code toasts the
                            // server's message field. A missing key throws, and the catch below
                            // shows 登录失败.
                            if(resultCode.equals("200")){

                                // getJSONObject throws when data or custinfo is missing or not an
                                // object, and the catch below then shows 登录失败.
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                if(!TextUtils.isEmpty(jsonData.toString())){

                                    JSONObject json_custinfo = jsonData.getJSONObject("custinfo");

                                    if(!TextUtils.isEmpty(json_custinfo.toString())){

                                        String custname = json_custinfo.getString("custname");
                                        String id = "" + json_custinfo.getString("id");
                                        String loginno = "" + json_custinfo.getString("loginno");
                                        String photo = json_custinfo.getString("photo");
                                        String tel = "" + json_custinfo.getString("tel");
                                        String usertype = "" + json_custinfo.getString("usertype");

                                        UserManager.setUserName(custname);
                                        UserManager.setUserId(id);
                                        UserManager.setUserLoginNo(loginno);
                                        // The stored head picture is the image base URL followed
                                        // by the photo path; for example, a photo value "a.jpg" is
                                        // saved as HTTP_IMG_URL + "a.jpg".
                                        UserManager.setUserHeadPic(ParamConfig.HTTP_IMG_URL+photo);
                                        UserManager.setUserTel(tel);
                                        UserManager.setUserType(usertype);

                                        // The screen finishes only after all six user fields are
                                        // stored, so whichever screen reopens can read them
                                        // straight away.
                                        finish();
                                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    }
                                }

                            }else {
                                // getString throws if the reply has no message key, and the catch
                                // then shows the generic failure toast.
                                Toast.makeText(LoginActivity.this, jsonObject.getString("message") , Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    //QQ 登录回调
    IUiListener listener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {

            // The raw QQ authorization result is logged and then the login info is requested.
            Log.i(ParamConfig.TAG, values.toString());

            getUserInfo();
        }
    };

    Tencent mTencent;

    public void getUserInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject;
                try {
                    // login_info is fetched with a GET on this background thread, and the result
                    // is only logged; each SDK exception is printed and then dropped.
                    jsonObject = mTencent.request("login_info", null, "GET");
                    Log.i(ParamConfig.TAG, "QQ登录信息：" +jsonObject.toString());

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HttpUtils.NetworkUnavailableException e) {
                    e.printStackTrace();
                } catch (HttpUtils.HttpStatusException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ 登录请求码
        if (requestCode == 11101) {
            // The QQ SDK parses the returned intent and calls listener's completion or error
            // callbacks.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // super is called for every request code, including the QQ one.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
