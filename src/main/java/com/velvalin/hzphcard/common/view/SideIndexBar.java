/*
 * Draws the letters A to Z in equal vertical slots and turns touches into letter changes.
 * itemHeight splits the height inside the padding into 26 slots. onDraw and onTouchEvent both use
 * it, so a touch in a slot reports the letter drawn there. onTouchEvent sets choose and
 * invalidates; onDraw then paints that letter orangeB and bold, and the rest grayA.
 */
package com.velvalin.hzphcard.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.velvalin.hzphcard.R;

/**
 * The A-Z index bar beside the city list. Touching or dragging over it reports each newly touched
 * letter to the listener; the touched letter is drawn highlighted until the finger lifts.
 */
public class SideIndexBar extends View {

    /**
     * Filled once in the static block with the 26 capitals, with 'A' at index 0.
     */
    private static final String[] LETTERS = new String[26];

    static {
        for (int i = 0; i < LETTERS.length; i++) {
            LETTERS[i] = String.valueOf((char) ('A' + i));
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    // Index of the touched letter, -1 when none.
    private int choose = -1;
    private float maxTextSize;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public SideIndexBar(Context context) {
        super(context);
        init();
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 12 sp converted to pixels; it caps the text size and also sets the bar's width in
        // onMeasure.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        paint.setTextSize(maxTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content width: a letter and a half plus padding.
        int want = (int) (maxTextSize * 1.5f) + getPaddingLeft() + getPaddingRight();
        // resolveSize keeps the wanted width unless the parent sets an exact or smaller limit. The
        // height takes the parent's size, or the minimum height when the parent leaves it
        // unconstrained.
        setMeasuredDimension(resolveSize(want, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private float itemHeight() {
        // Zero or negative before layout, or when the padding fills the view; callers then draw
        // nothing and ignore touches.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        if (itemHeight <= 0) return;
        // Letters shrink to 80% of a slot when 12 sp would not fit. For example, a 520 px bar with
        // no padding gives 20 px slots, so the text is at most 16 px.
        paint.setTextSize(Math.min(maxTextSize, itemHeight * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Offset that puts the text's vertical centre on the slot's centre.
        float baseline = -(fm.ascent + fm.descent) / 2;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int normal = ContextCompat.getColor(getContext(), R.color.grayA);
        int chosen = ContextCompat.getColor(getContext(), R.color.orangeB);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? chosen : normal);
            paint.setFakeBoldText(i == choose);
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 + baseline;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            return true;
        }
        float itemHeight = itemHeight();
        if (itemHeight <= 0) return true;
        // A touch at y = 250 with 20 px slots and no top padding gives index 12, the letter M.
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
        // A drag beyond either end keeps the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Only a change of letter reaches the listener, so a drag within one slot reports that
        // letter once.
        if (index != choose) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }
}
