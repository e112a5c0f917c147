/*
 * Boots the app through Launch.mainScreen and waits until the hot-card list has rows. It then
 * prints the visible texts of the window's view tree and renders the decor view into a PNG file.
 */
package com.velvalin.hzphcard.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.host.RobolectricHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (run by Start, not by the test suite): opens the app, waits for the home tab to load,
 * prints the texts that show on screen and writes target/start.png.
 */
@RunWith(RobolectricHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        final MainActivity main = Launch.mainScreen();
        // Checking for null first covers a layout not yet inflated; a non-empty list means the
        // home data came back from the server.
        Launch.until(() -> main.findViewById(com.velvalin.hzphcard.R.id.lv_hot_card) != null
                && ((android.widget.ListView) main.findViewById(com.velvalin.hzphcard.R.id.lv_hot_card)).getCount() > 0);
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size, so layout must already have run. NATIVE
        // graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree. A text is printed only if it is
        // non-empty and partly on screen, and before its children, so the output follows
        // depth-first tree order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
