package com.velvalin.hzphcard.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose height follows its width: height = width * ratio. With no ratio set (the
 * default), the ratio is that of the image shown. A fixed (EXACTLY) height is left as it is.
 */
public class RatioImageView extends AppCompatImageView {

    /**
     * Height divided by width; 0 means the image's own ratio.
     */
    private float ratio = 0;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float r = ratio;
        Drawable d = getDrawable();
        if (r <= 0 && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            r = (float) d.getIntrinsicHeight() / d.getIntrinsicWidth();
        }
        if (r <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.round(width * r));
    }
}
