/*
 * Completes a WeChat OAuth login and signs the user in to the app's own backend. The SDK passes
 * the auth result to onResp, and a worker thread trades the code for an access_token and openid.
 * The main-thread handler then starts getWxUserInfo, whose nickname and unionid go to WXLogin. The
 * backend reply returns to the handler, which fills UserManager and opens MainActivity. Handler
 * message 0 moves to the next step, 1 carries the backend reply and 2 reports failure; every
 * ending path calls finish().
 */
package com.pelvofen.yunshangcanting.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created and registered in onCreate, where it also dispatches the launching intent to onReq
     * or onResp.
     */
    private IWXAPI iwxapi;

    /**
     * Written by the onResp worker thread before it sends message 0, and read by getWxUserInfo, so
     * the token exchange must finish before user info is requested.
     */
    String access_token = "";
    String openid = "";

    /**
     * Bound to the main looper so that toasts, startActivity and finish triggered from worker
     * threads run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getWxUserInfo();
                    break;
                case 1:
                    try {
                        // msg.obj is the non-empty response string posted by WXLogin.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String resultCode = jsonObject.getString("resultCode");
                        // The code is compared as the string "200"; any other value shows the
                        // server's message and finishes without storing any user data.
                        if ("200".equals(resultCode)) {
                            // Any missing key, including data or custinfo, throws and falls
                            // through to message 2.
                            JSONObject custinfo = jsonObject.getJSONObject("data").getJSONObject("custinfo");
                            String custname = custinfo.getString("custname");
                            String usertype = custinfo.getString("usertype");
                            String userid = custinfo.getString("id");
                            String userloginno = custinfo.getString("loginno");
                            String userHeadPic = custinfo.getString("photo");
                            String usertel = custinfo.getString("tel");

                            UserManager.setUserTel(usertel);
                            UserManager.setUserName(custname);
                            // The server photo path is stored only when non-empty, prefixed with
                            // HTTP_IMG_URL; otherwise the head picture keeps the WeChat headimgurl
                            // that getWxUserInfo already stored.
                            if (!TextUtils.isEmpty(userHeadPic)) {
                                UserManager.setUserHeadPic(ParamConfig.HTTP_IMG_URL + userHeadPic);
                            }
                            UserManager.setUserId(userid);
                            UserManager.setUserLoginNo(userloginno);
                            UserManager.setUserType(usertype);
                            startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                            finish();
                        } else {
                            Toast.makeText(WXEntryActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // registerApp must run before handleIntent, which calls onReq or onResp synchronously for
        // a matching intent.
        iwxapi = WXAPIFactory.createWXAPI(this, ParamConfig.WX_APPID, true);
        iwxapi.registerApp(ParamConfig.WX_APPID);
        iwxapi.handleIntent(getIntent(), this);
    }

    /**
     * 获取微信个人信息
     */
    private void getWxUserInfo() {
        // The request runs off the main thread because Android does not allow network calls on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String httpUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
                String response = new OkHttpUtils(WXEntryActivity.this).OKHttpUtilsByGet(httpUrl);
                // A null response sends message 2; a parse failure instead shows its own toast and
                // finishes directly from the worker thread.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String nickname = jsonObject.getString("nickname");
                        String unionid = jsonObject.getString("unionid");
                        String headimgurl = jsonObject.getString("headimgurl");
                        UserManager.setUserHeadPic(headimgurl);
                        // The unionid, not the openid, becomes the loginno sent to the backend.
                        WXLogin(nickname, unionid);
                    } catch (Exception e) {
                        Log.e(ParamConfig.TAG, "获取微信个人信息失败");
                        // Toasts must be shown from the main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WXEntryActivity.this, "获取微信个人信息失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        finish();
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void WXLogin(final String name, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String httpUrl = ParamConfig.HTTP_URL + "cust/authlogin";
                // The pattern puts four spaces between date and time, and the backend receives
                // that exact string as loginTime.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
                String loginTime = sDateFormat.format(new Date());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("name", name);
                    jsonObject.put("loginno", id);
                    jsonObject.put("loginTime", loginTime);

                    String response = new OkHttpUtils(WXEntryActivity.this).OkHttpByPost(jsonObject.toString(), httpUrl);
                    // Both null and empty responses count as failure and send message 2.
                    if (!TextUtils.isEmpty(response)) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any non-OK code, such as a user cancel or denial, shows the failure toast and closes the
        // activity at once.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // type 1: response to a login (SendAuth) request
            if (baseResp.getType() == 1) {
                final String code = ((SendAuth.Resp) baseResp).code;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String httpUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + ParamConfig.WX_APPID + "&secret=" + ParamConfig.WX_APPKEY + "&code=" + code + "&grant_type=authorization_code";
                        String response = new OkHttpUtils(WXEntryActivity.this).OKHttpUtilsByGet(httpUrl);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Both fields are set before message 0 is sent, so the
                                // handler-driven getWxUserInfo always sees the new values.
                                access_token = jsonObject.getString("access_token");
                                openid = jsonObject.getString("openid");

                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                // A malformed token response closes the activity without showing
                                // any message.
                                finish();
                            }
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
            }
        } else {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
