/*
 * Shows the dishes of one shop. initData titles the screen from the "name" extra and binds a
 * MainListViewAdapter to the dishes list and the app-wide cart. It then calls getGoods, which
 * posts the "id" extra to home/shopgoods on a worker thread. The reply reaches handler on the main
 * thread, where each entry of data becomes a Dish in that same list and the adapter redraws.
 */
package com.pelvofen.yunshangcanting.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.adapters.MainListViewAdapter;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.fragment.MainFragment;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shop's page, opened with the extras "id" and "name": its dishes from home/shopgoods, each
 * addable to the shared cart.
 */
public class ClassActivity extends BaseActivity {
    ImageView img_left;
    TextView txt_title;
    RecyclerView listView_dish;
    /**
     * This is the same list object the adapter is given, so adding to it and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    List<Dish> dishes = new ArrayList<>();
    MainListViewAdapter adapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_class);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        listView_dish = (RecyclerView) findViewById(R.id.list_all_pro);
        listView_dish.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        txt_title.setText(getIntent().getStringExtra("name"));
        // Passing the cart held by MyCustomApplication means dishes added on this screen go into
        // that one shared cart.
        adapter = new MainListViewAdapter(this, dishes, MyCustomApplication.getShopCart());
        listView_dish.setAdapter(adapter);
        // The request starts only after the adapter is set, so a reply always has an adapter to
        // notify.
        getGoods(getIntent().getStringExtra("id"));
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getGoods(final String shopId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("shopId", shopId);
                    String result = new OkHttpUtils(ClassActivity.this)
                            .OkHttpByPost(jsonObject.toString(), ParamConfig.HTTP_URL + "home/shopgoods");
                    // Only a non-empty reply is passed on. An empty reply or an exception leaves
                    // the list as it was and shows no message.
                    if (!TextUtils.isEmpty(result)) {
                        handler.sendMessage(handler.obtainMessage(1, result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The handler is bound to the main looper so the list and adapter are touched only on the UI
     * thread. obj is the raw reply text.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                if ("200".equals(jsonObject.getString("resultCode"))) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        // Parsing goes through MainFragment.parseDish, so a Dish here is built the
                        // same way MainFragment builds one.
                        dishes.add(MainFragment.parseDish(array.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Any other resultCode shows the server's message text as a toast.
                    Toast.makeText(ClassActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
