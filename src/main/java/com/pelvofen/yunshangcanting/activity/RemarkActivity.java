/*
 * A one-field screen: the enter button hands the trimmed text back to the screen that started it.
 * The back arrow closes the screen without setting a result.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;

/**
 * Order remark: the typed text goes back to ConfirmOrderActivity as the extra "beizhu".
 */
public class RemarkActivity extends BaseActivity implements View.OnClickListener {
    ImageView img_left;
    TextView txt_title;
    EditText edit_remark;
    Button btn_enter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_remark);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView) findViewById(R.id.txt_title_middle);
        edit_remark = (EditText) findViewById(R.id.edit_remark);
        btn_enter = (Button) findViewById(R.id.btn_enter);
    }

    @Override
    protected void initData() {
        txt_title.setText("备注");
    }

    @Override
    protected void initListener() {
        img_left.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the enter button sets a result. The back arrow falls through to finish with none,
        // which the caller receives as RESULT_CANCELED.
        if (v.getId() == R.id.btn_enter) {
            // The text is trimmed, so a remark of only spaces comes back as an empty string.
            setResult(RESULT_OK, new Intent().putExtra("beizhu", edit_remark.getText().toString().trim()));
        }
        finish();
    }
}
