/*
 * Shows one order passed in the "order" extra: its goods, fees, number, date, payment type and
 * address. The button rows shown depend on the order status. Goods from every shop in the order
 * are flattened into one list of string maps for OrderListGoodsAdapter. Cancel and confirm-receipt
 * each post the order number and the user's identity to their own endpoint on a new thread. They
 * report back through one main-looper handler by message code. Repeat opens ConfirmOrderActivity
 * with the same order, and call opens the dialer. The click handlers read orderEntry, which stays
 * null when the extra is absent.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.adapters.OrderListGoodsAdapter;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.responseEntry.Order;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    ImageView img_left;
    TextView txt_title;
    LinearLayout linear_order_continue,linear_order_control;
    Button btn_cancel,btn_cui,btn_call,btn_enter;
    TextView txt_canhe,txt_order_service;
    ListView noscroll_order_detail;
    TextView txt_order_totalPrice;
    Button btn_order_repeat;
    /**
     * Shared by the call and repeat branches; each assigns a new Intent before use.
     */
    Intent intent;
    TextView txt_order_number,txt_order_createTime,txt_order_payType,txt_order_address;
    /**
     * One row per ordered item, keyed goodsprice, goodsname, goodsshopname and goodscount, with
     * every value stored as a String.
     */
    List<HashMap<String,Object>> List_goods;
    OrderListGoodsAdapter goodsAdapter;
    Order orderEntry;

    @Override
    protected void initViews() {
            setContentView(R.layout.activity_order_detail);
            img_left= (ImageView) findViewById(R.id.img_title_left);
            txt_title= (TextView) findViewById(R.id.txt_title_middle);
            linear_order_continue= (LinearLayout) findViewById(R.id.linear_order_continue);
            linear_order_control= (LinearLayout) findViewById(R.id.linear_order_control);
            btn_cancel= (Button) findViewById(R.id.btn_order_cancel);
            btn_cui= (Button) findViewById(R.id.btn_order_cui);
            btn_call= (Button) findViewById(R.id.btn_order_call);
            btn_enter= (Button) findViewById(R.id.btn_order_enter);
            txt_canhe= (TextView) findViewById(R.id.txt_canhe);
            txt_order_service= (TextView) findViewById(R.id.txt_order_service);
            noscroll_order_detail= (ListView) findViewById(R.id.noscroll_order_detail);
            txt_order_totalPrice= (TextView) findViewById(R.id.txt_order_totalPrice);
            btn_order_repeat= (Button) findViewById(R.id.btn_order_repeat);
            txt_order_number= (TextView) findViewById(R.id.txt_order_number);
            txt_order_createTime= (TextView) findViewById(R.id.txt_order_createTime);
            txt_order_payType= (TextView) findViewById(R.id.txt_order_payType);
            txt_order_address= (TextView) findViewById(R.id.txt_order_address);
    }

    @Override
    protected void initData() {
                    txt_title.setText("订单信息");
                    List_goods=new ArrayList<>();
                    goodsAdapter=new OrderListGoodsAdapter(this);
                    // The adapter is attached while empty and receives its rows through setList
                    // once the order has been flattened.
                    noscroll_order_detail.setAdapter(goodsAdapter);

                    //订购详情根据状态判断
                    orderEntry = (Order) getIntent().getSerializableExtra("order");
                    if (null!=orderEntry) {
                        // turnOrderShow calls status.equals, so the order's status must not be
                        // null.
                        turnOrderShow(orderEntry.getStatus());
                        List<Order.ShopsBean> shopsBeanList=new ArrayList<>();
                        List<Order.ShopsBean.GoodsBean> goodsBeanList=new ArrayList<>();
                        // getShopList and each getGoodsList must be non-null, because addAll
                        // throws on null. For example, two shops with 2 and 3 goods give 5 rows,
                        // in shop order.
                        shopsBeanList.addAll(orderEntry.getShopList());
                        for(int i=0;i<shopsBeanList.size();i++){
                            goodsBeanList.addAll(shopsBeanList.get(i).getGoodsList());
                        }

                        for (int i=0;i<goodsBeanList.size();i++) {
                            HashMap<String,Object> map=new HashMap<>();
                            // Amounts are stored in hundredths and divided by 100 for display,
                            // e.g. 1500 becomes 15.0.
                            map.put("goodsprice",""+goodsBeanList.get(i).getPrice()/100);
                            // Concatenating with "" turns each value into a String; a null field
                            // becomes the text "null".
                            map.put("goodsname",""+goodsBeanList.get(i).getName());
                            map.put("goodsshopname",""+goodsBeanList.get(i).getShopName());
                            map.put("goodscount",""+goodsBeanList.get(i).getNum());
                            List_goods.add(map);
                        }

                        goodsAdapter.setList(List_goods);
                        // The eatfee amount is shown on its own in txt_canhe with the same
                        // hundredths scaling as the total below.
                        txt_canhe.setText("￥"+orderEntry.getEatfee()/100);
                        // The parentheses force numeric addition before joining with "￥": price
                        // 3000, meal-box fee 200 and delivery fee 400 show 36.0, not "3000200400".
                        txt_order_totalPrice.setText("￥"+(orderEntry.getPrice()+orderEntry.getEatfee()+orderEntry.getWapperfee())/100);
                        txt_order_number.setText(orderEntry.getOrderNo());
                        txt_order_createTime.setText(orderEntry.getPayDate());
                        txt_order_payType.setText(orderEntry.getPaymentType());
                        txt_order_address.setText(orderEntry.getAddress());
                    }

    }

    @Override
    protected void initListener() {
                    img_left.setOnClickListener(this);
                    btn_cancel.setOnClickListener(this);
                    btn_cui.setOnClickListener(this);
                    btn_call.setOnClickListener(this);
                    btn_enter.setOnClickListener(this);
                    btn_order_repeat.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_order_call:
                    // A null or empty phone number shows a toast and opens no dialer.
                    if (TextUtils.isEmpty(orderEntry.getTel())){
                        Toast.makeText(this,"商家还没有填写联系方式",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call, so no call permission is needed.
                    intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderEntry.getTel()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.btn_order_cancel:
                    // Each tap starts a new request thread, so repeated taps send repeated cancel
                    // requests.
                    cancelOrder(orderEntry.getOrderNo());
                    break;
                case R.id.btn_order_cui:
                    // Shows a toast only; no request is made.
                    Toast.makeText(this,"已催单",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_order_enter:
                    insureOrderFinish(orderEntry.getOrderNo());
                    break;
                case R.id.btn_order_repeat:
                    intent =new Intent(this, ConfirmOrderActivity.class);
                    // Order is read back with getSerializableExtra, so the same object can be
                    // passed on as an extra.
                    intent.putExtra("order",orderEntry);
                    startActivity(intent);
                    break;
                case R.id.img_title_left:
                    finish();
                    break;
                default:
                    break;
            }

    }

    /**
     * what 3 means the cancel succeeded, so a toast is shown and the screen closes after 1 s. what
     * 2 means the finish request returned "500". what 0, sent by the workers on any other reply or
     * a failed request, shows 请求失败.
     */
    Handler handler=new Handler(Looper.getMainLooper()){
       // Runs on the main thread for every code sent by cancelOrder and insureOrderFinish; unknown
       // codes are ignored.
       @Override
       public void handleMessage(Message message) {
          switch(message.what){
              case 3:Toast.makeText(OrderDetailActivity.this,"订单已经取消",Toast.LENGTH_SHORT).show();
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             finish();
                         }
                     },1000);
                     break;
              case 2:Toast.makeText(OrderDetailActivity.this,"请耐心等待商家确认",Toast.LENGTH_SHORT).show();
                     break;
              case 0:Toast.makeText(OrderDetailActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                     break;
              default:break;
          }
       }
    };
    //根据不同的订单状态显示按钮组
    private void turnOrderShow(String status) {
            // Status "4" or "7" hides both button rows and the service text. "" hides only the two
            // rows. Any other status leaves visibility as the layout set it.
            if (status.equals("4")||status.equals("7")){
                linear_order_continue.setVisibility(View.GONE);
                linear_order_control.setVisibility(View.GONE);
                txt_order_service.setVisibility(View.GONE);
            }else if (status.equals("")){
                linear_order_continue.setVisibility(View.GONE);
                linear_order_control.setVisibility(View.GONE);
            }else if (status.equals("")){
            }else if (status.equals("")){
            }else if (status.equals("")){

        }
    }
    //确认收货
    private void insureOrderFinish(final String orderNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Attaches a Looper to this worker thread. The results still reach the UI through
                // handler, which is bound to the main looper.
                Looper.prepare();
                String url=ParamConfig.HTTP_URL+"order/finishOrder";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("orderNo", orderNo);
                    // A new OkHttpUtils is built for each request, with the activity as its
                    // Context.
                    OkHttpUtils okHttpUtils=new OkHttpUtils(OrderDetailActivity.this);
                    String result=okHttpUtils.OkHttpByPost(jsonObject.toString(),url);
                    if (!TextUtils.isEmpty(result)){
                        // A body that is not JSON, or has no resultCode, throws into the catch
                        // below, which also sends 0.
                        JSONObject object1 = new JSONObject(result);
                        // resultCode "500" is read as waiting for the shop to confirm; any other
                        // code, an empty body or a failure sends 0.
                        if ("500".equals(object1.getString("resultCode"))){
                            handler.sendEmptyMessage(2);
                        }else {
                            handler.sendEmptyMessage(0);
                        }
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    //取消订单
    private void cancelOrder(final String orderNo) {
        // Mirrors insureOrderFinish with a different endpoint and success code, but without
        // Looper.prepare.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String url=ParamConfig.HTTP_URL+"order/canelOrder";
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("orderNo", orderNo);
                    OkHttpUtils okHttpUtils=new OkHttpUtils(OrderDetailActivity.this);
                    // Runs on the worker thread; the activity is only updated later, through
                    // handler messages.
                    String result=okHttpUtils.OkHttpByPost(jsonObject.toString(),url);
                    if (!TextUtils.isEmpty(result)){
                           JSONObject object1 = new JSONObject(result);
                            // Only resultCode "200" counts as cancelled; anything else, an empty
                            // body or a failure sends 0.
                            if ("200".equals(object1.getString("resultCode"))){
                                // Code 3 makes the handler close the screen one second after its
                                // toast.
                                handler.sendEmptyMessage(3);
                            }
                             else {
                                 handler.sendEmptyMessage(0);
                             }
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
}
