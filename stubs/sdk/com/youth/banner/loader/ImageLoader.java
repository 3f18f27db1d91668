/*
 * Stand-in for the banner library's image loader contract (see Banner): the app's loader puts
 * one image, given by its path, into the banner's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
