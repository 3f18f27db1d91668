/*
 * Reuses the name editor's save flow for the phone number. It swaps the title, the starting text,
 * the empty toast, which field takes the typed value and where that value is stored.
 */
package com.pelvofen.yunshangcanting.activity;

import com.pelvofen.yunshangcanting.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's phone the way UpdateUserNameActivity edits the name.
 */
public class UpdateUserPhoneActivity extends UpdateUserNameActivity {

    @Override
    protected void initData() {
        // super.initData is not called, so only this title and the stored phone are set.
        txt_title.setText("修改手机号");
        edit_info.setText(UserManager.getUserTel());
    }

    @Override
    protected String emptyToast() {
        return "手机号不能为空";
    }

    @Override
    protected void putNameAndTel(JSONObject jsonObject, String value) throws JSONException {
        jsonObject.put("name", UserManager.getUserName());
        jsonObject.put("tel", value);
    }

    @Override
    protected void store(String value) {
        UserManager.setUserTel(value);
    }
}
