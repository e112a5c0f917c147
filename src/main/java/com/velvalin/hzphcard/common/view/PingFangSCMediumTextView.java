/*
 * A TextView that replaces its typeface with the PingFangSCMedium.ttf font right after
 * construction. Each of the three standard view constructors calls applyCustomFont after super, so
 * the font is applied whether the view is built in code or inflated from XML.
 */
package com.velvalin.hzphcard.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velvalin.hzphcard.common.util.FontsOverrideUtil;

public class PingFangSCMediumTextView extends AppCompatTextView {

    public PingFangSCMediumTextView(Context context) {
        super(context);

        applyCustomFont(context);
    }

    public PingFangSCMediumTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context);
    }

    public PingFangSCMediumTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // The font is looked up through FontsOverrideUtil by its file name. Calling setTypeface
        // after super construction replaces any typeface that XML attributes or the style set.
        Typeface tf = FontsOverrideUtil.getTypeface(context, "PingFangSCMedium.ttf");
        setTypeface(tf);
    }
}
