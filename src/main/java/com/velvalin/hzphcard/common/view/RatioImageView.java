/*
 * Sizes an image view from its drawable. onMeasure takes the drawable's height/width ratio and
 * sets the measured height to the given width times that ratio. It falls back to ImageView's own
 * measuring when there is no usable ratio or width.
 */
package com.velvalin.hzphcard.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose height follows its width in the ratio of the image shown. A fixed (EXACTLY)
 * height is left as it is.
 */
public class RatioImageView extends AppCompatImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = 0;
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        }
        // With no drawable or a zero intrinsic size, ratio stays 0. An UNSPECIFIED width gives no
        // size to scale from, so both cases measure normally.
        if (ratio <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a 400×300 drawable gives a ratio of 0.75, so a width of 1080 px yields a
        // height of 810.
        setMeasuredDimension(width, Math.round(width * ratio));
    }
}
