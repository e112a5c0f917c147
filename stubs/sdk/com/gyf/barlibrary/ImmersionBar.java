/*
 * Sets the status bar colour and the icon shade (darkening the colour below API 23 instead), and
 * with keyboardEnable switches the window to adjust-resize and watches global layouts. A keyboard
 * counts as shown when the visible frame leaves more than a quarter of the decor height uncovered
 * below it, and the listener hears only changes of that state or height. destroy() removes the
 * layout listener that init() added.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for ImmersionBar 2.x's ImmersionBar: colours the status bar, picks dark or light
 * status-bar icons, and with keyboardEnable resizes the window for the soft keyboard and reports
 * it showing or hiding.
 */
public class ImmersionBar {
    private final Activity activity;
    private final Window window;
    private int statusBarColor = Color.TRANSPARENT;
    private boolean darkFont;
    private float darkFontAlpha;
    private boolean keyboardEnable;
    private OnKeyboardListener keyboardListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean keyboardShown;
    private int keyboardHeight;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int statusBarColorRes) {
        statusBarColor = ContextCompat.getColor(activity, statusBarColorRes);
        return this;
    }

    /**
     * Dark icons on API 23+; below that the bar colour is darkened by statusAlpha instead, as
     * those versions keep white icons.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        darkFontAlpha = statusAlpha;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
        return this;
    }

    /** Applies the settings; may be called again after changing them. */
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = statusBarColor;
            View decor = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flags = decor.getSystemUiVisibility();
                decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (darkFont) {
                color = blend(color, Color.BLACK, darkFontAlpha);
            }
            window.setStatusBarColor(color);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (layoutListener == null) {
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        checkKeyboard();
                    }
                };
                window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } else {
            removeLayoutListener();
        }
    }

    public void destroy() {
        removeLayoutListener();
    }

    private void removeLayoutListener() {
        if (layoutListener != null) {
            window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    /** A keyboard covers more than a quarter of the decor view; less is taken as bars. */
    private void checkKeyboard() {
        View decor = window.getDecorView();
        int height = decor.getHeight();
        if (height == 0) {
            return;
        }
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int covered = Math.max(0, height - frame.bottom);
        boolean shown = covered > height / 4;
        int newHeight = shown ? covered : 0;
        if (shown != keyboardShown || newHeight != keyboardHeight) {
            keyboardShown = shown;
            keyboardHeight = newHeight;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardChange(shown, newHeight);
            }
        }
    }

    private static int blend(int color, int with, float ratio) {
        float keep = 1 - ratio;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * keep + Color.red(with) * ratio),
                (int) (Color.green(color) * keep + Color.green(with) * ratio),
                (int) (Color.blue(color) * keep + Color.blue(with) * ratio));
    }
}
