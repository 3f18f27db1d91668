/*
 * Shows the signed-in user's profile tab (name, VIP level, avatar, order counts by status and
 * wallet balance) and opens the matching activity for each tapped entry. Views are looked up and
 * listeners attached once in onCreateView. Each onResume refills the labels from UserManager,
 * loads the avatar with Glide and starts two worker threads that POST the user's identity to an
 * order-count endpoint and a balance endpoint. Each thread passes its raw response to a
 * main-looper Handler under a message code, and the handler parses the JSON and writes it into the
 * views. Failures post REQ_FAILED, which the handler ignores, so the views keep their previous
 * text.
 */
package com.pelvofen.yunshangcanting.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.activity.AboutActivity;
import com.pelvofen.yunshangcanting.activity.AddListActivity;
import com.pelvofen.yunshangcanting.activity.FindPwdActivity;
import com.pelvofen.yunshangcanting.activity.JoinActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.activity.OrderListActivity;
import com.pelvofen.yunshangcanting.activity.PersonInfoActivity;
import com.pelvofen.yunshangcanting.activity.VIPActivity;
import com.pelvofen.yunshangcanting.activity.WalletActivity;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import org.json.JSONObject;

/**
 * @ Description:我的首页
 */

public class MineFragment extends Fragment implements View.OnClickListener{
    private View view;
    /**
     * Created in onCreateView and used by both worker threads, so getOrderCount and getWallet
     * depend on onCreateView having run first; onResume, their only caller, always comes after it.
     */
    OkHttpUtils okHttpUtils;
    private ImageView img_head;
    private TextView txt_username, txt_vip_level;
    /**
     * These three counts double as tap targets that open the order list filtered by unpaid,
     * running or finished status.
     */
    private TextView txt_order_1,txt_order_2,txt_order_3;
    private RelativeLayout re_my_wallet,re_my_address,re_my_changepwd,re_my_vip,re_my_join,re_my_about;
    private TextView txt_balance;
    private Button btn_logout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself; attaching here too would add it twice.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        /* 初始化基础网络类 */
        okHttpUtils = new OkHttpUtils(getActivity());
        // initViews must run before initListener, which registers listeners on the fields
        // initViews fills.
        initViews(view);
        initListener();
        return view;
    }

    private void initViews(View view) {
        img_head = (ImageView) view.findViewById(R.id.img_round_head);
        txt_username = (TextView) view.findViewById(R.id.txt_mine_username);
        txt_vip_level = (TextView) view.findViewById(R.id.txt_mine_level);
        txt_order_1 = (TextView) view.findViewById(R.id.txt_order_left);
        txt_order_2 = (TextView) view.findViewById(R.id.txt_order_middle);
        txt_order_3 = (TextView) view.findViewById(R.id.txt_order_right);
        re_my_wallet = (RelativeLayout) view.findViewById(R.id.re_mine_wallet);
        txt_balance =  (TextView) view.findViewById(R.id.txt_mine_balance);
        re_my_address =  (RelativeLayout) view.findViewById(R.id.re_mine_address);
        re_my_changepwd =  (RelativeLayout) view.findViewById(R.id.re_mine_changepwd);
        re_my_vip =  (RelativeLayout) view.findViewById(R.id.re_mine_vip);
        re_my_join =  (RelativeLayout) view.findViewById(R.id.re_mine_join);
        re_my_about =  (RelativeLayout) view.findViewById(R.id.re_mine_about);
        btn_logout =   (Button) view.findViewById(R.id.btn_logout);

    }

    /**
     * Loading data here rather than in onCreateView refreshes the tab each time it returns to the
     * foreground, for example after the user comes back from one of the activities opened in
     * onClick.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(ParamConfig.TAG,"mainFragment onResume......");
        /* 初始化页面的数据 */
        initData();
    }
    /**
     * Reads the view fields set in initViews; the avatar request disables the disk cache, so the
     * picture is fetched again on every resume instead of reusing a stored copy.
     */
    private void initData(){
        txt_username.setText(UserManager.getUserName());
        // The user type is shown as-is after a prefix, so a type of 2 displays as "VIP 2".
        txt_vip_level.setText("VIP " + UserManager.getUserType());
        /**
         * 使用glide 加载 用户头像
         */
        Glide.with(this)
                .asBitmap()
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.ic_launcher) // 指定加载中图片
                        .dontAnimate()//关闭动画
                        .error(R.mipmap.ic_launcher) // 错误图片
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(UserManager.getHeadPic()).into(img_head);

        /* 获取订单数量 */
        getOrderCount();

        /* 获取钱包余额 */
        getWallet();

    }

    /**
     * The fragment is the one listener for all eleven views, and onClick tells them apart by view
     * id.
     */
    private void initListener() {
        img_head.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        re_my_wallet.setOnClickListener(this);
        re_my_address.setOnClickListener(this);
        re_my_changepwd.setOnClickListener(this);
        re_my_vip.setOnClickListener(this);
        re_my_join.setOnClickListener(this);
        re_my_about.setOnClickListener(this);
        txt_order_1.setOnClickListener(this);
        txt_order_2.setOnClickListener(this);
        txt_order_3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id with no case falls through the switch and does nothing.
        switch (v.getId()){
            case R.id.btn_logout:
                // Clears the stored login through UserManager, then asks the host to show tab 0;
                // the cast requires the host activity to be MainActivity, otherwise a
                // ClassCastException is thrown.
                UserManager.login_Out();
                ((MainActivity)getActivity()).changeFragment(0);
                break;
            case R.id.img_round_head:
                startActivity(new Intent(getActivity(), PersonInfoActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            case R.id.re_mine_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            case R.id.re_mine_address:
                startActivity(new Intent(getActivity(), AddListActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            case R.id.re_mine_changepwd:
                // The password screen is reused here, and the pageType extra "changePWD" selects
                // its change-password mode.
                startActivity(new Intent(getActivity(), FindPwdActivity.class).putExtra("pageType","changePWD"));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            case R.id.re_mine_join:
                startActivity(new Intent(getActivity(), JoinActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            case R.id.re_mine_vip:
                startActivity(new Intent(getActivity(), VIPActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            case R.id.re_mine_wallet:
                Intent walletIntent = new Intent(getActivity(), WalletActivity.class);
                // Passes the balance cached in UserManager, which the handler's wallet branch
                // updates; before a wallet request succeeds this is whatever UserManager already
                // held.
                walletIntent.putExtra("balance",UserManager.getBanlance());
                startActivity(walletIntent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            // Unlike the other entries, the three order entries start their activity without
            // overriding the transition animation.
            case R.id.txt_order_left:
                Intent intentLeft = new Intent(getActivity(), OrderListActivity.class);
                // The orderType values "unpay", "runing" and "finish" are spelled the same as the
                // keys the handler reads from the orders object.
                intentLeft.putExtra("orderType","unpay");
                startActivity(intentLeft);
                break;
            case R.id.txt_order_middle:
                Intent intentMiddle = new Intent(getActivity(), OrderListActivity.class);
                intentMiddle.putExtra("orderType","runing");
                startActivity(intentMiddle);
                break;
            case R.id.txt_order_right:
                Intent intentRight = new Intent(getActivity(), OrderListActivity.class);
                intentRight.putExtra("orderType","finish");
                startActivity(intentRight);
                break;
        }
    }

    /**
     * Message codes shared by the worker threads and the handler; they must stay distinct or one
     * response type would be parsed as the other.
     */
    final int REQ_FAILED = 0,REQ_ORDER_SUC = 1,REQ_WALLET_SUC = 2;
    /**
     * 获取订单数量
     */
    private void getOrderCount(){
        // Runs on a new thread because Android throws NetworkOnMainThreadException for network
        // calls on the UI thread; every onResume starts another thread and none is cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL + "order/getNumBytype";
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The request body carries the same four fields as the one built in getWallet.
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("deviceType", "android");
                    String result = okHttpUtils.OkHttpByPost(jsonObject.toString(), url);
                    // TextUtils.isEmpty treats both null and "" as empty, so either result reports
                    // REQ_FAILED.
                    if(!TextUtils.isEmpty(result)){
                        Message msg = new Message();
                        msg.what = REQ_ORDER_SUC;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(REQ_FAILED);
                    }
                }catch (Exception e){
                    // Any exception thrown while building the JSON or posting it is also reported
                    // as REQ_FAILED.
                    handler.sendEmptyMessage(REQ_FAILED);
                }
            }
        }).start();
    }

    /**
     * 获取我的余额
     */
    private void getWallet(){
        // Same flow as getOrderCount, but with the balance endpoint and REQ_WALLET_SUC as the
        // success code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ParamConfig.HTTP_URL + "cust/getBalance";
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("deviceType", "android");
                    String result = okHttpUtils.OkHttpByPost(jsonObject.toString(), url);
                    if(!TextUtils.isEmpty(result)){
                        Message msg = new Message();
                        msg.what = REQ_WALLET_SUC;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(REQ_FAILED);
                    }
                }catch (Exception e){
                    handler.sendEmptyMessage(REQ_FAILED);
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views even
     * though the messages are sent from worker threads.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Nothing is shown on failure; the labels keep the text from the last successful
                // load or the layout defaults.
                case REQ_FAILED:
                    break;
                case REQ_ORDER_SUC:
                    if(!TextUtils.isEmpty(msg.obj.toString())){
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            // org.json's getString turns a numeric resultCode into text, so both
                            // 200 and "200" pass this check.
                            if (json.getString("resultCode").equals("200")) {
                                // getInt accepts a number or a numeric string, and appending ""
                                // turns it into label text, for example {"unpay":3} gives "3". A
                                // missing key throws before any setText runs, so all three labels
                                // stay unchanged.
                                String orders_unpay = json.getJSONObject("data").getJSONObject("orders").getInt("unpay")+"";
                                String orders_runing = json.getJSONObject("data").getJSONObject("orders").getInt("runing")+"";
                                String orders_finish = json.getJSONObject("data").getJSONObject("orders").getInt("finish")+"";
                                txt_order_1.setText(orders_unpay);
                                txt_order_2.setText(orders_runing);
                                txt_order_3.setText(orders_finish);
                            }else{
                                json.getString("message");
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed to the log; the counts are left as
                            // they were.
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQ_WALLET_SUC:
                    if(!TextUtils.isEmpty(msg.obj.toString())){
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if (json.getString("resultCode").equals("200")) {
                               // getString keeps the value as sent: 50 shows "50 元" and 12.5 shows
                               // "12.5 元".
                               String banlance = json.getJSONObject("data").getString("balance");
                               txt_balance.setText(banlance + " 元");
                                // Caching the value lets a later wallet tap pass the most recently
                                // loaded balance to WalletActivity.
                                UserManager.setBalance(banlance);
                            }else{
                                json.getString("message");
                            }
                        }catch (Exception e){

                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 400 only produces a log line; the tab's data is refreshed by onResume, not
        // here.
        if (requestCode == 400) {
            Log.e(ParamConfig.TAG,"返回--> mine TAB 页面");
        }
    }
}
