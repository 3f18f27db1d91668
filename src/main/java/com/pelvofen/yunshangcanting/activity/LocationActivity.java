/*
 * Lets the user pick a school from a server list, either to fill in an address or to set the
 * current area, and hands the choice back to the caller through setResult. getSchool posts a fixed
 * JSON body on a worker thread and passes a non-empty reply to a main-looper handler. The handler
 * rebuilds the list, gives it to the adapter and shows the first school's name. An item click
 * reads the same list, and the "chooseAddress" extra decides which result is returned.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.adapters.SchoolAdapter;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_title_middle, txt_location,txt_getLocation;
    private ImageView img_title_left;//返回按钮
    private Button btn_reLocation;//重新定位
    private ListView list_school;
    private SchoolAdapter adapter;
    /**
     * Each entry maps "name" and "id" to the school's strings; getSchool, the handler and the item
     * click all use it on the main thread.
     */
    private List<HashMap<String, Object>> list;
    OkHttpUtils httpUtils;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_location);
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title_middle = (TextView) findViewById(R.id.txt_title_middle);
        txt_location = (TextView) findViewById(R.id.txt_location);
        btn_reLocation = (Button) findViewById(R.id.btn_reLocation);
        txt_getLocation = (TextView) findViewById(R.id.txt_getLocation);
        list_school = (ListView) findViewById(R.id.list_school);
    }

    @Override
    protected void initData() {
        httpUtils = new OkHttpUtils(this);
        list = new ArrayList<>();
        txt_title_middle.setText("选择地址");
        adapter = new SchoolAdapter(this);
        list_school.setAdapter(adapter);
        // When the default address map is non-empty, the label shows "name doorNo" with linkPerson
        // on a second line.
        if (UserManager.getDefaultAddress() != null&&UserManager.getDefaultAddress().size()>0){
            txt_getLocation.setText(UserManager.getDefaultAddress().get("name")+" "+
                    UserManager.getDefaultAddress().get("doorNo")+"\n"+UserManager.getDefaultAddress().get("linkPerson"));
        }
        getSchool();
    }

    @Override
    protected void initListener() {
        img_title_left.setOnClickListener(this);//返回按钮点击事件
        btn_reLocation.setOnClickListener(this);//重新定位按钮点击事件
        txt_location.setOnClickListener(this);
        list_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {//学校列表点击事件
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored in a field, so loc_name holds the name of the last school picked.
                loc_name = list.get(position).get("name").toString();
                String loc_id = list.get(position).get("id").toString();
                // When chooseAddress equals "1", only the school name is returned, under
                // "address". Otherwise the area id is first stored in UserManager, and the name is
                // returned under "location_school".
                if (getIntent().getStringExtra("chooseAddress") != null && getIntent().getStringExtra("chooseAddress").equals("1")) {
                    // setResult delivers only the Intent's data and extras to the caller's
                    // onActivityResult; the class named in the Intent plays no part in routing it.
                    setResult(RESULT_OK, new Intent(LocationActivity.this, NewAddActivity.class).putExtra("address", loc_name));
                } else {
                    UserManager.setAreaID(loc_id);
                    setResult(RESULT_OK, new Intent(LocationActivity.this, MainActivity.class).putExtra("location_school", loc_name));
                }
                // finishActivity(101) closes any activity this one started with request code 101,
                // before this one finishes.
                finishActivity(101);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reLocation://重新定位
                getSchool();//获取学校列表
                break;
            case R.id.img_title_left://返回键监听
                finish();
                break;
        }
    }

    /**
     * Stays "" until a school is tapped.
     */
    String loc_name = "";

    private void getSchool() {
        // The list is cleared on the main thread before each request, and again when a reply is
        // read, so re-locating replaces the entries instead of appending to them.
        list.clear();
//        获取学校列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL+"home/schoollist";
                // The body is a fixed JSON string holding only the device type; an empty or null
                // result posts nothing, so the list stays cleared.
                String result = httpUtils.OkHttpByPost("{\"deviceType\":\"android\"}", url);
                if (!TextUtils.isEmpty(result)){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    // Parsing is posted to the main looper because it updates the adapter and
                    // txt_location.
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the non-empty reply string from getSchool, the only sender shown.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Any resultCode other than "200", or a reply that is not JSON, leaves
                            // the adapter and label as they were; parse errors end in the empty
                            // catch.
                            if ("200".equals(jsonObject.getString("resultCode"))) {
                                JSONArray array_data = jsonObject.getJSONArray("data");
                                list.clear();
                                for (int i = 0; i < array_data.length(); i++) {
                                    // getString throws if an entry lacks "name" or "id", which
                                    // skips the rest of the reply, including the adapter update.
                                    JSONObject school = array_data.getJSONObject(i);
                                    String name = school.getString("name");
                                    String id = school.getString("id");
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("name", name);
                                    map.put("id", id);
                                    list.add(map);
                                }
                                // The first school becomes the shown location. With an empty data
                                // array, getJSONObject(0) throws after the adapter has the empty
                                // list, and the catch swallows it.
                                adapter.setList(list);
                                txt_location.setText(array_data.getJSONObject(0).getString("name"));
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };
}
