/*
 * Shows one loan product type as tabs. loadData asks the web service for the type's second-level
 * tabs, builds one DCContentFragment per tab and hands them to the ViewPager that the TabLayout
 * follows. A failed answer or one without data shows the error panel, whose reload button hides it
 * and calls loadData again. mFragments is shared between the callback that fills it and the pager
 * adapter that reads it.
 */
package com.velvalin.hzphcard.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.fragment.DCContentFragment;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.LoanMarketMainContentInfo;
import com.velvalin.webservice.response.LoanMarketSecondTabInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A loan product type (MARK_TYPE, titled MARK_TITLE): one tab of products per second-level tab of
 * the type.
 */
public class LoanMaketDetailActivity extends BaseActivity {

    @ViewInject(R.id.tl_home_tab)
    private TabLayout tl_home_tab;
    @ViewInject(R.id.vp_home_tab)
    private ViewPager vp_home_tab;
    @ViewInject(R.id.ll_net_error)
    private LinearLayout ll_net_error;

    /**
     * Backs the pager adapter and is rebuilt on each successful load.
     */
    private final List<DCContentFragment> mFragments = new ArrayList<>();
    private String productType;

    @Override
    protected void init() {
        setContent(R.layout.activity_loan_maket_detail);
        productType = getIntent().getStringExtra("MARK_TYPE");
    }

    @Override
    protected void initView() {
        x.view().inject(this);
        setTitle(getIntent().getStringExtra("MARK_TITLE"));
        // The tabs follow whatever adapter the pager gets later, so their labels come from
        // getPageTitle once loadData sets one.
        tl_home_tab.setupWithViewPager(vp_home_tab);
        findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_net_error.setVisibility(View.GONE);
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        WebServiceManage.self().getLoanMarketInterface().getSecondTabInfo(productType).setCallback(new WBaseCallBack<LoanMarketSecondTabInfoResponse>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String codeMsg, final LoanMarketSecondTabInfoResponse rsp) {
                hideLoading();
                // A false result from checkErrorCode ends the callback before the response is
                // looked at.
                if (!checkErrorCode(reLogin, errorCode, codeMsg)) {
                    return;
                }
                // Null data shows the error panel; an empty list passes and gives a pager with no
                // tabs.
                if (!isSuccess || rsp == null || rsp.getData() == null) {
                    ll_net_error.setVisibility(View.VISIBLE);
                    return;
                }
                // Cleared before refilling, so a reload does not add a second set of tabs.
                mFragments.clear();
                for (LoanMarketMainContentInfo.TabsBean tab : rsp.getData()) {
                    mFragments.add(DCContentFragment.newInstance(productType, tab.getName(), tab.getQuery_type()));
                }
                vp_home_tab.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return mFragments.get(position);
                    }

                    @Override
                    public int getCount() {
                        return mFragments.size();
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        // Titles come from the response, not the fragments; both lists have the
                        // same length and order because the fragments were built from this same
                        // data.
                        return rsp.getData().get(position).getName();
                    }
                });
                // With a limit equal to the tab count every page stays alive, e.g. 4 tabs gives 4;
                // Math.max keeps the limit at least 1 when there are no tabs.
                vp_home_tab.setOffscreenPageLimit(Math.max(1, mFragments.size()));
            }
        });
    }
}
