/*
 * Loads font files from the app's assets, caches them by asset path in a static map that both
 * lookups share, and can install a loaded font as a named static Typeface field through
 * reflection.
 */
package com.velvalin.hzphcard.common.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 更改系统默认字体工具
 */

public class FontsOverrideUtil {
    private static final String TAG = "FontsOverrideUtil";
    /**
     * Keyed by asset path. setDefaultFont may store null after a failed load, but getTypeface
     * never does.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static void setDefaultFont(Context context, String fontName, String fontPath) {
        Typeface font = fontCache.get(fontPath);
        if (font == null) {
            try {

                font = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If loading failed, null is stored and the Typeface field is left as it is. get then
            // returns null again, so the next call retries.
            fontCache.put(fontPath, font);
        }
        if (font != null) {
            replaceFont(fontName, font);
        }
    }

    // 通过反射替换 Typeface 中对应名称的静态字体字段
    protected static void replaceFont(String fontName, Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField(fontName);
            field.setAccessible(true);
            // A null target is how Field.set writes a static field; fontName must name a field
            // declared in Typeface itself, because getDeclaredField does not search superclasses.
            field.set(null, typeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the font
     */
    public static Typeface getTypeface(Context context, String fontPath) {
        Typeface font = fontCache.get(fontPath);
        if (font == null) {
            try {

                font = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call tries again.
                return null;
            }
            fontCache.put(fontPath, font);
        }
        return font;
    }
}
