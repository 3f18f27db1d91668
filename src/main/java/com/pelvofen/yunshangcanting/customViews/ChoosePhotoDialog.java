/*
 * Shows a photo source picker as an AlertDialog with three text rows. Tapping either of the first
 * two rows reports the choice to the CallBackListener given at construction and then cancels the
 * dialog, while the third row only cancels it. onCreate dims and sizes the window before the
 * layout is set and the click handlers are wired.
 */
package com.pelvofen.yunshangcanting.customViews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.R;

/**
 * 选择照片
 * */
public class ChoosePhotoDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Receives the row the user picked; the matching method is called once per click, just before
     * the dialog cancels.
     */
    public interface CallBackListener {
        void clickLocation();

        void clickTackPhoto();
    }

    private CallBackListener mCallBackListener;

    private TextView tv_location;
    private TextView tv_takePhoto;
    private TextView tv_cancle;

    /**
     * The listener is stored as given; it must be non-null by the time either choice row is
     * tapped, or the click throws.
     */
    public ChoosePhotoDialog(Context context,CallBackListener mCallBackListener) {
        super(context);
        this.mCallBackListener = mCallBackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBlurEffect();
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_choose_photo);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_takePhoto = (TextView) findViewById(R.id.tv_takePhoto);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_location.setOnClickListener(this);
        tv_takePhoto.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    /**
     * 设置背景变暗效果
     */
    protected void setBlurEffect() {
        // Keeps the dialog itself fully opaque while darkening what lies behind it to 0.4. The dim
        // only appears because FLAG_DIM_BEHIND is added, and setLayout stretches the window to the
        // full screen width with its height following the content.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float alpha = 1f; // 透明度
        float brightness = 0.4f; // 背景变暗程度
        lp.alpha = alpha;
        lp.dimAmount = brightness;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than these three matches no case and does nothing.
        switch (v.getId()) {
            case R.id.tv_cancle:
                cancel();
                break;
            case R.id.tv_location:
                mCallBackListener.clickLocation();
                cancel();
                break;
            case R.id.tv_takePhoto:
                mCallBackListener.clickTackPhoto();
                cancel();
                break;
        }
    }
}
