package com.velvalin.hzphcard.common.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes part in nested scrolling, so a refresh layout or NestedScrollView around
 * it sees its scrolls.
 */
public class NestedScrollingChildListView extends ListView {

    public NestedScrollingChildListView(Context context) {
        super(context);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    public NestedScrollingChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    public NestedScrollingChildListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }
}
