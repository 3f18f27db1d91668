/*
 * Shows the current user's orders of one type, passed in as the orderType extra, and lets each row
 * cancel, hurry, confirm or call the shop. Every network call runs on a new thread that posts a
 * what code to the main-thread handler. Code 0 shows a failure toast and 1 carries the list
 * response. Codes 2 and 3 mean a finish or cancel went through, and each triggers a fresh list
 * request. The list is also reloaded on each onResume, so coming back from the detail screen shows
 * current data.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.adapters.OrderListAdapter;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.imp.Callback;
import com.pelvofen.yunshangcanting.responseEntry.Order;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 不同类型的订单列表
 */
public class OrderListActivity extends BaseActivity implements Callback {
    /**
     * Used only for the list request; the cancel and finish calls each build their own
     * OkHttpUtils.
     */
    OkHttpUtils httpUtils;
    /**
     * Holds the parsed orders in row order; the item listener and the button handler index it by
     * position, so it must match what the adapter shows.
     */
    List<Order> list;
    OrderListAdapter adapter;
    String orderType = "";

    ImageView img_left;
    TextView txt_title;
    ListView listView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_order_list);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        listView = (ListView) findViewById(R.id.list_order);
    }

    @Override
    protected void initData() {
        orderType = getIntent().getStringExtra("orderType");
        // Only unpay, runing and finish set a title; any other value keeps the layout's title text
        // but is still sent as the request's orderType.
        if (orderType.equals("unpay"))
            txt_title.setText("未支付订单");
        else if (orderType.equals("runing"))
            txt_title.setText("进行中订单");
        else if (orderType.equals("finish"))
            txt_title.setText("已完成订单");
        httpUtils = new OkHttpUtils(this);
        list = new ArrayList<>();
        adapter = new OrderListAdapter(this, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.this.finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                // Passes the tapped row's Order to the detail screen under the key order.
                intent.putExtra("order", list.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Handles the row buttons: each button's tag is read as an Integer row index into list, so the
     * tag must hold the position of the matching order.
     */
    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_order_cancel:
                cancelOrder(list.get((Integer) v.getTag()).getOrderNo());
                break;
            case R.id.btn_order_cui:
                // Only shows a toast; no request is sent.
                Toast.makeText(this, "已催单", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_order_enter:
                insureOrderFinish(list.get((Integer) v.getTag()).getOrderNo());
                break;
            case R.id.btn_order_tel:
                //拨打商家电话
                String tel = list.get((Integer) v.getTag()).getShopList().get(0).getTel();
                // A null or empty number shows a hint instead of opening the dialer; the number
                // comes from the first shop in the order's shop list.
                if (TextUtils.isEmpty(tel)) {
                    Toast.makeText(this, "商家还没有填写联系方式", Toast.LENGTH_SHORT).show();
                } else {
                    //用intent启动拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    // ACTION_DIAL opens the dialer with the number filled in and places no call
                    // itself; the flag starts it as a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the request when no type was given; otherwise the list is reloaded on every
        // resume, including the first show and each return from another screen.
        if (!TextUtils.isEmpty(orderType))
            getOrderListByType(orderType);
    }

    /* 请求订单列表 */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 请求失败
                    Toast.makeText(OrderListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1: // 列表
                    try {
                        // Clearing first means a non-200 reply or a parse error leaves an empty
                        // list rather than stale rows.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            JSONArray json_data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < json_data.length(); i++) {
                                Gson gson = new Gson();
                                Order order = gson.fromJson(json_data.getJSONObject(i).toString(), Order.class);
                                // Each element of data becomes an Order through Gson and null
                                // results are skipped, so the list can be shorter than data.
                                if (order != null) {
                                    list.add(order);
                                }
                            }
                            // Hands the same list instance to the adapter so row positions line up
                            // with list.
                            adapter.setList(list);
                        } else {
                            // Any other code shows the server's message text.
                            Toast.makeText(OrderListActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: // 确认送达
                    // Re-requests the current type's list so the rows show the server's state
                    // after the finish, then confirms with a toast.
                    getOrderListByType(orderType);
                    Toast.makeText(OrderListActivity.this, "确认送达", Toast.LENGTH_SHORT).show();
                    break;
                case 3: // 取消成功
                    getOrderListByType(orderType);
                    Toast.makeText(OrderListActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /* 获取该类型的订单列表 */
    private void getOrderListByType(final String orderType) {
        // Posts the server's raw reply as what 1 for the handler to parse. The parameter shadows
        // the field. An exception while building or sending only prints the trace, so no toast
        // appears.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL + "order/getOrderDetail";
                JSONObject jsonObject = new JSONObject();
                try {
                    // Every request carries the device type and the user's name, id and login
                    // number from UserManager; this one adds the type to filter by.
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName()); // 姓名
                    jsonObject.put("custid", UserManager.getUserId());// 用户ID
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("orderType", orderType);
                    String result = httpUtils.OkHttpByPost(jsonObject.toString(), url);
                    if (result != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        // what 0 shows 请求失败 and leaves the list as it was.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /* 确定订单完成 */
    private void insureOrderFinish(final String orderNo) {
        // Asks the server to mark the order finished; only a resultCode of 500 posts 2 and reloads
        // the list, and any other code posts 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                String url = ParamConfig.HTTP_URL + "order/finishOrder";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("orderNo", orderNo);
                    String result = new OkHttpUtils(OrderListActivity.this).OkHttpByPost(jsonObject.toString(), url);
                    // An empty or null response, or a failure, posts 0.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        if ("500".equals(json.getString("resultCode"))) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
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

    /* 取消订单 */
    private void cancelOrder(final String orderNo) {
        // Asks the server to cancel the order; the handler's case 3 then reloads the list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ParamConfig.HTTP_URL + "order/canelOrder";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("orderNo", orderNo);
                    String result = new OkHttpUtils(OrderListActivity.this).OkHttpByPost(jsonObject.toString(), url);
                    // An empty or null response, or a failure, posts 0. Only resultCode 200
                    // refreshes the list.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        if ("200".equals(json.getString("resultCode"))) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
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
}
