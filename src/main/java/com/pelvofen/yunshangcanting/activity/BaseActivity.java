package com.pelvofen.yunshangcanting.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base screen: onCreate runs initViews, initData and initListener in that order, so views are
 * found before data fills them and listeners are attached last.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListener();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListener();
}
