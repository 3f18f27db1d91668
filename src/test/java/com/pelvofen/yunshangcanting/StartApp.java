/*
 * Renders the home tab at a fixed 360x740dp xhdpi size with native graphics and waits for the
 * weather text and the first dish picture. It then prints every visible text and draws the
 * window's decor view into a PNG.
 */
package com.pelvofen.yunshangcanting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.yunshangcanting.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): the stub server and the app's launcher
 * activity, its home tab loaded from the server; prints the texts on screen and saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity main = HomeTest.startHome();
        waitFor("weather", () -> text(main, R.id.txt_weather).length() > 0);
        // The first laid-out row's picture must be a bitmap before the screenshot is taken, so
        // that the capture shows loaded images.
        ImageView firstDish = (ImageView) HomeTest.dishList(main).getChildAt(0).findViewById(R.id.img_product);
        waitFor("pictures", () -> firstDish.getDrawable() instanceof BitmapDrawable);
        View screen = main.getWindow().getDecorView();
        System.out.println("== screen texts");
        printTexts(screen);
        // Under NATIVE graphics the decor view's measured size gives real pixels for the capture.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/home.png");
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with all their children, so the output is the shown
        // texts in depth-first child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
