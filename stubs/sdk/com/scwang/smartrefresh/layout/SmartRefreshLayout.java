package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

/**
 * Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout, built on SwipeRefreshLayout: pull down
 * refreshes; load-more fires when the content child (one scrolling view) reaches its end or is
 * pulled up there. No header or footer is drawn beyond SwipeRefreshLayout's spinner.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private final int ownChildren;
    private final int touchSlop;
    // The full name: inside this class the simple name means SwipeRefreshLayout's own listener.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean loading;
    private boolean atEnd;
    private float downY;
    private View content;
    private final Runnable finishRefresh = new Runnable() {
        @Override
        public void run() {
            setRefreshing(false);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SwipeRefreshLayout adds its spinner first; the content child comes after it.
        ownChildren = getChildCount();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A pull released past the trigger starts refreshing; the listener hears of it at once, not
     * when SwipeRefreshLayout's spinner animation ends (that needs a drawn frame).
     */
    private void pulled(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing()) {
            removeCallbacks(finishRefresh);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean was = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        pulled(was);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean was = isRefreshing();
        super.onStopNestedScroll(target);
        pulled(was);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // ownChildren is still 0 while the super constructor adds the spinner.
        if (content == null && ownChildren > 0 && getChildCount() > ownChildren) {
            content = getChildAt(ownChildren);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return; // only a pull up at the end loads more there
            }
            content.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    boolean end = !v.canScrollVertically(1) && v.canScrollVertically(-1);
                    if (end && !atEnd) {
                        loadmore();
                    }
                    atEnd = end;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop
                && content != null && !content.canScrollVertically(1)) {
            loadmore();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadmore() {
        if (enableLoadmore && loadmoreListener != null && !loading && !isRefreshing()) {
            loading = true;
            loadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        removeCallbacks(finishRefresh);
        if (delayed > 0) {
            postDelayed(finishRefresh, delayed);
        } else {
            setRefreshing(false);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        loading = false;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (isRefreshing()) {
            return false;
        }
        removeCallbacks(finishRefresh);
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }
}
