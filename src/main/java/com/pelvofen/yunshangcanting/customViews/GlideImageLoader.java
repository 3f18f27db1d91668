/*
 * Lets the banner load its pictures with Glide, showing the launcher icon while loading or on
 * failure and cropping each picture to fill its view.
 */
package com.pelvofen.yunshangcanting.customViews;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader: loads each banner picture with Glide.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path is passed to Glide unchanged, so it may be anything Glide's load accepts.
        Glide.with(context).load(path)
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).centerCrop())
                .into(imageView);
    }
}
