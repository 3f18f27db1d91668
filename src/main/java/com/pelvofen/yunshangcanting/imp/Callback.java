package com.pelvofen.yunshangcanting.imp;

import android.view.View;

/**
 * 回调  点击事件
 */
public interface Callback {
    //点击事件
    void click(View view);
}
