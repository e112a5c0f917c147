/*
 * Fragment base that loads data only when the fragment is visible to the user. It keeps its
 * inflated view across view destruction, so init() and initView() run only for the first
 * inflation. isCanLoadData is called both from onCreateView and from setUserVisibleHint, and the
 * isInit gate makes a hint that arrives before the view exists do nothing. lazyLoad runs on each
 * visible call after init, and stopLoad runs when the fragment becomes hidden after a load.
 */
package com.velvalin.hzphcard.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class LazyLoadFragment extends Fragment {
    private static final String TAG = "LazyLoadFragment";

    /**
     * Kept after onDestroyView, so a later onCreateView returns the same view instead of inflating
     * again.
     */
    private View view;
    private boolean isInit = false;
    private boolean isLoad = false;
    protected LayoutInflater inflater;
    protected BaseActivity mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Assumes the inflater's context is the hosting BaseActivity; the cast fails for any other
        // context.
        mContext = (BaseActivity) inflater.getContext();
        if (view == null) {
            view = inflater.inflate(setContentView(), container, false);
            init();
            initView();
        }

        // Set after the view exists, so a visible hint that came earlier is handled here instead.
        isInit = true;

        /**
         * 初始化的时候去加载数据
         */
        isCanLoadData();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isCanLoadData();
    }

    /**
     * 视图初始化后，对用户可见时加载数据，不可见且加载过时停止加载
     */
    private void isCanLoadData() {
        if (!isInit) {
            return;
        }

        // lazyLoad is not limited to once: each visible hint after init calls it again.
        if (getUserVisibleHint()) {
            lazyLoad();
            isLoad = true;
        } else {
            // stopLoad is called only if something was loaded since the view was last created.
            if (isLoad) {
                stopLoad();
            }
        }
    }

    /**
     * 当视图已经对用户不可见并且加载过数据，如果需要在此刻取消相关的操作可以重写此方法
     */
    protected void stopLoad() {
    }


    /**
     * 设置数据，初始化view
     */
    protected abstract void init();

    protected View getContentView() {
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resetting both flags means the next onCreateView starts again as not loaded, with the
        // cached view.
        isInit = false;
        isLoad = false;
    }

    /**
     * 布局文件的id
     */
    protected abstract int setContentView();

    /**
     * 初始化布局
     */
    protected abstract void initView();

    /**
     * 加载数据
     */
    protected abstract void lazyLoad();

    /**
     * Searches the cached view, so it works only after onCreateView has inflated it.
     */
    protected <T extends View> T findViewById(int id) {
        return getContentView().findViewById(id);
    }

    /**
     * A separate static toast from BaseActivity's, shared by all fragments of this type.
     */
    private static Toast toast;

    public void showTip(final String msg) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Cancels any toast still showing before making a new one, so tips replace each
                // other; it uses the activity as context.
                if (toast == null) {
                    toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.cancel();
                    toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }
}
