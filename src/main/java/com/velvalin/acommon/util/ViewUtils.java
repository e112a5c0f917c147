package com.velvalin.acommon.util;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Small layout helpers for the app's screens.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    private static int dip(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Scrolls to the end of the scroll view's content, so the button at its bottom shows above
     * the keyboard once the window has been resized.
     */
    public static void scrollToShowSubmitBtn(Context context, final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View child = scrollView.getChildAt(0);
                if (child != null) {
                    scrollView.smoothScrollTo(0, Math.max(0, child.getHeight() - scrollView.getHeight()));
                }
            }
        });
    }

    public static void scrollVertical(final ScrollView scrollView, final int y) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, y);
            }
        });
    }

    /**
     * Gives every tab the same width with the given left and right margins (in dip), so the
     * indicator under a tab is as wide as the tab less its margins.
     */
    public static void setIndicator(final TabLayout tabs, final int leftDip, final int rightDip) {
        tabs.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = dip(tabs.getContext(), leftDip);
                    params.rightMargin = dip(tabs.getContext(), rightDip);
                    tab.setLayoutParams(params);
                    tab.invalidate();
                }
            }
        });
    }

    /**
     * Sets a list's height to that of all its rows and dividers, so a list inside a scroll view
     * shows whole.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
