/*
 * Edits one user field and saves it to the server. A subclass changes which field is edited by
 * overriding emptyToast, putNameAndTel and store. onClick checks the typed value, save posts it on
 * a worker thread, and handler, on the main thread, either stores it and closes or shows a failure
 * toast. The request carries name and tel together, with the unedited one read from UserManager.
 */
package com.pelvofen.yunshangcanting.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's name: the field starts with the stored name, and saving sends cust/updateCust
 * {id, name, tel}. On "200" the new value is stored in UserManager and the screen closes with
 * RESULT_OK. UpdateUserPhoneActivity edits the phone the same way.
 */
public class UpdateUserNameActivity extends BaseActivity implements View.OnClickListener {
    ImageView img_left;
    TextView txt_title;
    EditText edit_info;
    Button btn_enter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_update_info);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        edit_info = (EditText) findViewById(R.id.edit_info);
        btn_enter = (Button) findViewById(R.id.btn_enter);
    }

    @Override
    protected void initData() {
        txt_title.setText("修改姓名");
        // The field starts from the stored value, so saving unchanged text resends it as it is.
        edit_info.setText(UserManager.getUserName());
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
    }

    /** Toast shown when the field is empty. */
    protected String emptyToast() {
        return "姓名不能为空";
    }

    /** Puts the name and phone to send, the typed value taking the edited one's place. */
    protected void putNameAndTel(JSONObject jsonObject, String value) throws JSONException {
        jsonObject.put("name", value);
        jsonObject.put("tel", UserManager.getUserTel());
    }

    /** Keeps the saved value. */
    protected void store(String value) {
        UserManager.setUserName(value);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the enter button, here the back arrow, just closes the screen.
        if (v.getId() != R.id.btn_enter) {
            finish();
            return;
        }
        // The value is trimmed first, so a field of only spaces counts as empty and gets the toast
        // instead of a request.
        String value = edit_info.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(this, emptyToast(), Toast.LENGTH_SHORT).show();
        } else {
            save(value);
        }
    }

    private void save(final String value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message defaults to what 0 with the value as obj. An empty reply or a JSON
                // error therefore still produces one message, and the handler shows the failure
                // toast.
                Message msg = handler.obtainMessage(0, value);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("id", UserManager.getUserId());
                    putNameAndTel(jsonObject, value);
                    String result = new OkHttpUtils(UpdateUserNameActivity.this)
                            .OkHttpByPost(jsonObject.toString(), ParamConfig.HTTP_URL + "cust/updateCust");
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Only resultCode "200" turns the message into what 1. The server's own
                        // message text is not used.
                        msg.what = "200".equals(json.getString("resultCode")) ? 1 : 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is sent after the try, so a failed parse still gets an answer on the
                // main thread.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** what 1: saved, obj is the value; 0: refused or no answer. */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The value travelled in obj, so store keeps exactly what was sent, through
                // whichever override the subclass provides.
                store(msg.obj.toString());
                // RESULT_OK is set with no intent. The new value is held only in UserManager.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(UpdateUserNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
