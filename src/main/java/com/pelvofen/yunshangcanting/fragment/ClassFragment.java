/*
 * Lists the shops of the user's area. getShops posts the user's id, name and area id to home/list
 * on a worker thread. handler, on the main thread, rebuilds shops from data.shops and sets a fresh
 * MainGridViewAdpter on the grid.
 */
package com.pelvofen.yunshangcanting.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.adapters.MainGridViewAdpter;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类: the shops of the current school area (the "shops" of home/list) in one grid page. A tap
 * opens that shop's dishes in ClassActivity (MainGridViewAdpter does it). Reloaded each time the
 * tab is shown, so a new school shows its shops.
 */
public class ClassFragment extends Fragment {
    private GridView gridView;
    /**
     * This list is shared with each new adapter. It is cleared and refilled on every good reply,
     * so a reload replaces the shops rather than adding to them.
     */
    private List<HashMap<String, Object>> shops = new ArrayList<>();
    OkHttpUtils httpUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the inflated layout is the GridView itself, which is why it is cast and
        // returned directly.
        gridView = (GridView) inflater.inflate(R.layout.item_main_tab, container, false);
        httpUtils = new OkHttpUtils(getActivity());
        getShops();
        return gridView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires when this fragment is shown or hidden, so the reload follows tab
        // switches.
        if (!hidden) {
            getShops();
        }
    }

    private void getShops() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("custname", UserManager.getUserName());
                    // The area id is read when the request is sent, so a school changed in
                    // UserManager takes effect on the next reload.
                    jsonObject.put("areaId", UserManager.getAreaID());
                    String result = httpUtils.OkHttpByPost(jsonObject.toString(), ParamConfig.HTTP_URL + "home/list");
                    if (!TextUtils.isEmpty(result)) {
                        handler.sendMessage(handler.obtainMessage(1, result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // A non-200 reply is dropped silently. A reply that arrives after the fragment has
                // left its activity is also ignored, since the adapter needs that activity.
                if (!"200".equals(jsonObject.getString("resultCode")) || getActivity() == null) {
                    return;
                }
                shops.clear();
                JSONArray array_shops = jsonObject.getJSONObject("data").getJSONArray("shops");
                for (int i = 0; i < array_shops.length(); i++) {
                    JSONObject shop = array_shops.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", shop.getString("id"));
                    map.put("name", shop.getString("name"));
                    // Photo paths arrive relative and are made full by prefixing HTTP_IMG_URL.
                    map.put("photo", ParamConfig.HTTP_IMG_URL + shop.getString("photo"));
                    shops.add(map);
                }
                gridView.setAdapter(new MainGridViewAdpter(getActivity(), shops, 0, shops.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
