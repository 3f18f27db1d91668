/*
 * Shows a fixed cooperation page titled "加盟合作", whose only control is a header icon that closes
 * the activity.
 */
package com.pelvofen.yunshangcanting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;

public class JoinActivity extends Activity {
    ImageView img_left;
    TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        img_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title = (TextView)findViewById(R.id.txt_title_middle);
        txt_title.setText("加盟合作");
        // Tapping the left icon finishes the activity with the default transition.
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
