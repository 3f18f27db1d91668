/*
 * Collects a delivery contact's name, phone, gender, chosen address and door number, validates
 * them, and posts them to the cust/saveadr endpoint. initViews must run before initData and
 * initListener, because both use the views it binds. When the intent's addType is "updateAddress",
 * initData fills the form from a serialized map and keeps its id in addID, so the same save
 * request carries that id. The address text opens LocationActivity with request code 100, and
 * onActivityResult writes the returned name back into it. Saving runs on a worker thread that
 * reports to a main-looper handler with what 1 (non-empty body) or 0 (empty body).
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.HashMap;

import org.json.JSONObject;

//新增地址
public class NewAddActivity extends BaseActivity implements View.OnClickListener {
    ImageView img_left;
    TextView txt_title;
    EditText edit_name;
    EditText edit_phone;
    TextView txt_address_chooseadd;
    EditText edit_door;
    Button btn_enter;
    RadioGroup radioGroup;
    RadioButton rbo_male,rbo_female;
    OkHttpUtils httpUtils;
    /**
     * Replaced in initData by the intent extra, which is null when absent; only the value
     * "updateAddress" changes behaviour.
     */
    String addType="newAdd";
    /**
     * Stays empty for a new address and is still sent as the "id" field; edit mode sets it from
     * the passed map.
     */
    String addID="";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_new_add);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        edit_name= (EditText) findViewById(R.id.edit_address_name);
        edit_phone= (EditText) findViewById(R.id.edit_address_phone);
        txt_address_chooseadd= (TextView) findViewById(R.id.txt_address_chooseadd);
        edit_door= (EditText) findViewById(R.id.edit_address_door);
        btn_enter= (Button) findViewById(R.id.btn_enter);
        radioGroup= (RadioGroup) findViewById(R.id.radiogroup_gender);
        rbo_male= (RadioButton) findViewById(R.id.rbo_male);
        rbo_female= (RadioButton) findViewById(R.id.rbo_female);
    }

    @Override
    protected void initData() {
        txt_title.setText("新建地址");
        httpUtils=new OkHttpUtils(this);
        // getStringExtra returns null when the extra is missing, so the check below calls
        // TextUtils.isEmpty before equals to avoid a NullPointerException.
        addType=getIntent().getStringExtra("addType");

        //编辑地址
        if (!TextUtils.isEmpty(addType)&&addType.equals("updateAddress")) {
            // The map must hold linkPerson, sex, tel, doorNo, name and id; each value is read with
            // toString(), so a missing key throws.
            HashMap<String,Object> map = (HashMap<String,Object>) getIntent().getSerializableExtra("map");;
            edit_name.setText(map.get("linkPerson").toString());
            // Only sex "1" checks the male button; any other value leaves the group as the layout
            // set it.
            if ("1".equals(map.get("sex").toString()))
                rbo_male.setChecked(true);
            edit_phone.setText(map.get("tel").toString());
            edit_door.setText(map.get("doorNo").toString());
            txt_address_chooseadd.setText(map.get("name").toString());
            addID=map.get("id").toString();
        }
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button; the highlight follows the selection, so
                // it also follows programmatic setChecked calls.
                if (i==R.id.rbo_male)
                    changeBg("male");
                else if (i==R.id.rbo_female)
                    changeBg("female");
            }
        });
       txt_address_chooseadd.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_enter:
                // An unchecked group is treated like female: anything but rbo_male gives "2".
                String sex="";
                if (radioGroup.getCheckedRadioButtonId()==R.id.rbo_male)
                    sex="1";
                else
                    sex="2";
                String name=edit_name.getText().toString().trim();
                String phone=edit_phone.getText().toString().trim();
                String address=txt_address_chooseadd.getText().toString().trim();
                String doorNum=edit_door.getText().toString().trim();
                // The fields are checked in screen order; the first empty one shows its toast, and
                // break leaves the switch, so no request is sent.
                if (TextUtils.isEmpty(name))
                {
                    Toast.makeText(NewAddActivity.this,"收货人姓名不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(phone))
                {
                    Toast.makeText(NewAddActivity.this,"收货人手机不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(address))
                {
                    Toast.makeText(NewAddActivity.this,"收货地址不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(doorNum))
                {
                    Toast.makeText(NewAddActivity.this,"收货人门牌号不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                // The order must match createAddress(linkPerson, id, phone, sex, doorNo, name):
                // the chosen address text goes in as "name".
                createAddress(name,addID,phone,sex,doorNum,address);
                break;
            case R.id.img_title_left:
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;

            case R.id.txt_address_chooseadd:
                Intent intent=new Intent(this, LocationActivity.class);
                 intent.putExtra("chooseAddress","1");
                 // Request code 100 is the value onActivityResult checks before reading the
                 // returned address.
                 startActivityForResult(intent,100);

                break;

        }

    }

    //改变性别RadioButton的背景
    private void changeBg(String gender) {
        // Any string other than "male" or "female" leaves both buttons unchanged.
        if (gender.equals("male")) {
            rbo_male.setBackgroundResource(R.drawable.border_themecolor_bg_white_corner_2dp);
            rbo_male.setTextColor(getResources().getColor(R.color.theme_color));
            rbo_female.setBackgroundResource(R.drawable.border_gray_bg_white_corner_2dp);
            rbo_female.setTextColor(getResources().getColor( R.color.tab_text_color_gray));
        }else if (gender.equals("female")) {
            rbo_female.setBackgroundResource(R.drawable.border_themecolor_bg_white_corner_2dp);
            rbo_female.setTextColor(getResources().getColor(R.color.theme_color));
            rbo_male.setBackgroundResource(R.drawable.border_gray_bg_white_corner_2dp);
            rbo_male.setTextColor(getResources().getColor(R.color.tab_text_color_gray));
        }
    }



    /**
     * Bound to the main looper so the worker thread in createAddress can send results that touch
     * views and toasts here.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    Toast.makeText(NewAddActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // For what 1, obj is the raw response body as a String.
                    if (!TextUtils.isEmpty(message.obj.toString())) {
                        try {
                            final JSONObject jsonObject = new JSONObject(message.obj.toString());
                            // Only resultCode "200" counts as success. The screen then closes
                            // after 1200 ms. Other codes show the server's "message". A body that
                            // is not JSON, or has no such key, lands in the catch.
                            if ("200".equals(jsonObject.getString("resultCode"))) {
                                Toast.makeText(NewAddActivity.this, "添加新地址成功", Toast.LENGTH_SHORT).show();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1200);
                            }else{
                                String err=jsonObject.getString("message");
                                Toast.makeText(NewAddActivity.this, "添加新地址失败:"+err, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(NewAddActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    private void createAddress(final String linkPerson,final String id,final String phone, final String sex, final String doorNo, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread, so the POST stays off the main thread. Each tap on the
                // save button starts another request.
                String url = ParamConfig.HTTP_URL + "cust/saveadr";
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("custname", UserManager.getUserName());
                    jsonObject.put("custid", UserManager.getUserId());
                    jsonObject.put("loginno", UserManager.getLoginNo());
                    jsonObject.put("tel", phone);
                    jsonObject.put("linkPerson", linkPerson);
                    jsonObject.put("sex", sex);
                    jsonObject.put("id", id);
                    jsonObject.put("doorNo", doorNo);
                    jsonObject.put("name", name);
                    // An empty result sends what 0. A non-empty one is passed whole to the
                    // handler, which parses it.
                    final String result = httpUtils.OkHttpByPost(jsonObject.toString(), url);
                    if (!TextUtils.isEmpty(result)) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                }

            }
        }).start();

    }

    //处理用户重新选择的地址返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Both the request code and RESULT_OK must match. An empty or missing "address" keeps
            // the text already shown.
            if (resultCode == RESULT_OK && requestCode == 100) {
                String address_name = data.getStringExtra("address");
                String address_id = data.getStringExtra("address_id");
                if (!TextUtils.isEmpty(address_name)) {
                    txt_address_chooseadd.setText(address_name);
                }

                if (!TextUtils.isEmpty(address_id)) {
                }
            }
    }


}
