/*
 * Base fragment for screens hosted by BaseActivity. It inflates the layout from getContentRes(),
 * then runs init(), initView() and loadData() in that order, and sends loading, error-code and
 * status-bar calls to the host activity. A show flag turns the visible hint into a single page
 * start or page end for analytics and for an optional ViewInterface, so repeated hints with the
 * same value are ignored.
 */
package com.velvalin.hzphcard.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    /**
     * Set in onAttach only when the host is a BaseActivity; the helpers below use it directly and
     * need such a host.
     */
    protected BaseActivity mContext;
    protected View rootView;
    private ViewInterface viewInterface;
    /**
     * True between a reported page start and its page end; it blocks duplicate reports when the
     * same hint comes twice.
     */
    private boolean show = false;
    public void setViewInterface(ViewInterface viewInterface){
        this.viewInterface = viewInterface;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change from hidden to visible reports a start, and only visible to hidden reports
        // an end.
        if (isVisibleToUser) {
            if(!show) {
                Log.e(TAG, "onPageStart:" + getClass().getSimpleName());
                MobclickAgent.onPageStart(getClass().getSimpleName());
                if(viewInterface!=null) {
                    viewInterface.show();
                }
                show = true;
            }

        } else {
            if(show) {
                Log.e(TAG, "onPageEnd:" + getClass().getSimpleName());
                MobclickAgent.onPageEnd(getClass().getSimpleName());
                if(viewInterface!=null) {
                    viewInterface.hide();
                }
                show =false;
            }

        }
    }

    public boolean isShow() {
        return show;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            mContext = (BaseActivity) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init() runs before the layout is inflated, so no views exist yet there.
        init();
        return inflater.inflate(getContentRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stored before initView so findView works in initView and loadData.
        rootView = view;
        initView();
        loadData();
    }


    /**
     * Depends on rootView, so it can only be used from onViewCreated on.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    protected abstract int getContentRes();

    protected void init() {
    }

    protected void initView() {
    }

    protected void loadData() {
    }

    protected void showLoading() {
        mContext.showLoading();

    }

    protected boolean checkErrorCode(final Boolean isLoggedOut, final Integer errcode, String errmsg) {
        return mContext.checkErrorCode(isLoggedOut, errcode, errmsg);
    }

    protected boolean checkErrorCode(Integer errCode) {
        return mContext.checkErrorCode(errCode);
    }

    protected void hideLoading() {
        mContext.hideLoading();
    }

    protected void forceHideLoading() {
        mContext.forceHideLoading();
    }
    protected ImmersionBar getmImmersionBar(){
        return mContext.getmImmersionBar();
    }

    protected ApplicationEx getApplicationEx() {
        return (ApplicationEx) mContext.getApplication();
    }

    /**
     * Optional callback told when the fragment's visible hint turns on or off.
     */
    public static interface ViewInterface{
        void show();
        void hide();
    }
}
