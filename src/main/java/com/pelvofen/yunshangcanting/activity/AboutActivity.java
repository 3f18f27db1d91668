/*
 * Shows a static about-us screen. onCreate inflates the layout, sets the title bar's middle text,
 * and makes the left title image close the activity when tapped; nothing is loaded or returned.
 */
package com.pelvofen.yunshangcanting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;

public class AboutActivity extends Activity {
	ImageView img_left;//左侧按钮
	TextView txt_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		img_left = (ImageView) findViewById(R.id.img_title_left);
		txt_title = (TextView) this.findViewById(R.id.txt_title_middle);
		txt_title.setText("关于我们");
		img_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}
}
