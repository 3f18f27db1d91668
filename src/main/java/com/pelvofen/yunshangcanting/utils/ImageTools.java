package com.pelvofen.yunshangcanting.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelvofen.yunshangcanting.config.ParamConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class ImageTools {

    /**
     * Saves the bitmap as a JPEG file named photoName in the folder path, creating the folder when
     * missing. A failure is only logged.
     */
    public static void savePhotoToSDCard(String path, String photoName, Bitmap photoBitmap) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(ParamConfig.TAG, "savePhotoToSDCard: cannot create " + path);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, photoName))) {
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(ParamConfig.TAG, "savePhotoToSDCard: " + e.getMessage());
        }
    }
}
