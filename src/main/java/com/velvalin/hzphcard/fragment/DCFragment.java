/*
 * Shows one of two screens in a single fragment: an embedded WebView page, or a native loan-market
 * layout filled from a web service. After initView binds the views, it asks EnabledParamUtil for
 * the mode switch. On success, loadDataByEnabledParam reads ClientConstant.enabled and routes to
 * showWebView or loadLoanMarketData, and a show hook repeats that choice later. On failure, the
 * web view is shown with an error panel whose reload button repeats the request. The loan-market
 * response fills three banners, two hot-product cards and a tab strip whose DCContentFragment
 * pages live in mFragments, which the inner pager adapter reads.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.ViewUtils;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoanMaketDetailActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.common.AndroidWebAppInterface;
import com.velvalin.hzphcard.common.BaseFragment;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.EnabledParamUtil;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.velvalin.hzphcard.common.view.RatioImageView;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.LoanMarketMainContentInfo;
import com.velvalin.webservice.response.LoanMarketMainContentInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class DCFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "DCFragment";
    private WebView wv_html;
    private ProgressBar progressbar;
    private TextView tv_title, tv_reload;
    private LinearLayout ll_title, ll_net_error, ll_webview;
    private TextView tv_loan_1_quota, tv_loan_2_quota, tv_loan_1_interest_rate, tv_loan_2_interest_rate;
    private TextView tv_loan_1_title, tv_loan_2_title;
    private ImageView iv_loan_1, iv_loan_2;
    private TextView tv_click_loan_1, tv_click_loan_2;
    private RatioImageView riv_1, riv_2, riv_3;
    private CoordinatorLayout cl_loan_market;
    /**
     * Last URL handed to wv_html, used so showWebView does not reload the same page on every show;
     * set to null when the loan-market view takes over so that the next switch back forces a fresh
     * load.
     */
    private String currentUrl;
    private TabLayout tl_home_tab;
    private ViewPager vp_home_tab;
    private FragmentStatePagerAdapter mPagerAdapter;
    /**
     * Pages for the loan-market tab strip, kept in the same order as the tabs so that a tab index
     * is also a list index; the pager adapter reads this list directly rather than holding its own
     * copy.
     */
    private List<DCContentFragment> mFragments;
    /**
     * Index of the currently selected tab, updated in onTabSelected before it is used to look up
     * the matching fragment.
     */
    private int position = 0;

    @Override
    protected int getContentRes() {
        return R.layout.fragment_dc;
    }

    @Override
    protected void init() {
        // The list must exist before the adapter is used, because BaseFragmentPagerAdapter answers
        // getCount and getItem straight from mFragments.
        mFragments = new ArrayList<>();
        // The child fragment manager is used because the pages are nested inside this fragment.
        mPagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        tv_loan_1_quota = (TextView) findView(R.id.tv_loan_1_quota);
        tv_loan_2_quota = (TextView) findView(R.id.tv_loan_2_quota);
        tv_loan_1_interest_rate = (TextView) findView(R.id.tv_loan_1_interest_rate);
        tv_loan_2_interest_rate = (TextView) findView(R.id.tv_loan_2_interest_rate);
        tv_loan_1_title = (TextView) findView(R.id.tv_loan_1_title);
        tv_loan_2_title = (TextView) findView(R.id.tv_loan_2_title);
        tv_click_loan_1 = (TextView) findView(R.id.tv_click_loan_1);
        tv_click_loan_2 = (TextView) findView(R.id.tv_click_loan_2);
        riv_1 = (RatioImageView) findView(R.id.riv_1);
        riv_2 = (RatioImageView) findView(R.id.riv_2);
        riv_3 = (RatioImageView) findView(R.id.riv_3);
        cl_loan_market = (CoordinatorLayout) findView(R.id.cl_loan_market);

        ll_webview = (LinearLayout) findView(R.id.ll_webview);
        tv_title = (TextView) findView(R.id.tv_title);
        ll_title = (LinearLayout) findView(R.id.ll_title);
        wv_html = (WebView) findView(R.id.wv_html);
        progressbar = (ProgressBar) findView(R.id.progressbar);
        ll_net_error = (LinearLayout) findView(R.id.ll_net_error);
        tv_reload = (TextView) findView(R.id.tv_reload);
        tl_home_tab = (TabLayout) findView(R.id.tl_home_tab);
        vp_home_tab = (ViewPager) findView(R.id.vp_home_tab);
        iv_loan_1 = (ImageView) findView(R.id.iv_loan_1);
        iv_loan_2 = (ImageView) findView(R.id.iv_loan_2);
        tv_reload.setOnClickListener(this);

        // Only main-frame load errors change the UI; the other overrides either filter URLs or
        // defer to the default behaviour.
        wv_html.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A URL without a scheme is consumed by returning true, so the WebView never tries
                // to load it; every other URL falls through to the default handling.
                Uri uri = Uri.parse(request.getUrl().toString());
                String scheme = uri.getScheme();
                if (TextUtils.isEmpty(scheme)) {//会有非法url报错
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "onReceivedError Description: " + error.getDescription());
                Log.e(TAG, "onReceivedError ErrorCode: " + error.getErrorCode());
                // Sub-resource failures such as a missing image are only logged, and ERROR_CONNECT
                // is excluded as well; any other failure of the page itself shows the network
                // error panel over the web view.
                if (request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_CONNECT) {
                    ll_net_error.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }
        });
        // The chrome client is a field initialised at construction, so it already exists here and
        // drives the progress bar.
        wv_html.setWebChromeClient(webChromeClient);
        WebSettings wSet = wv_html.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setBlockNetworkImage(false);
        // LOAD_NO_CACHE makes every load go to the network, so the page never comes from the
        // WebView cache.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置webview进行 DOM storage API
        wSet.setDomStorageEnabled(true);
        wSet.setLoadsImagesAutomatically(true);
        wSet.setDefaultTextEncodingName("utf-8");
        // Wide viewport together with overview mode lets pages that set a viewport meta tag, or
        // none, fit the screen width.
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web content is switched on only when the installed app carries
            // the debuggable flag.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView decide case by case whether an HTTPS page may
            // load HTTP sub-resources, instead of blocking all of them.
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes the interface object to page scripts under the global name
        // AndroidWebAppInterface; scripts call it by that exact name.
        wv_html.addJavascriptInterface(new AndroidWebAppInterface(mContext, wv_html), "AndroidWebAppInterface");

        // The two listeners link the pager and the tabs both ways: swiping the pager selects the
        // tab, and selecting a tab moves the pager without animation.
        vp_home_tab.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_home_tab));
        tl_home_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e(TAG, "onTabSelected: " + tab.getPosition());
                vp_home_tab.setCurrentItem(tab.getPosition(), false);
                position = tab.getPosition();
                // Adding the first tab to an empty TabLayout selects it and reaches this method
                // before its fragment is added, so the size check skips logging at that moment.
                if (null != mFragments && mFragments.size() > 0) {
                    String type = mFragments.get(position).getProductType();
                    String queryType = mFragments.get(position).getQueryType();
                    //贷超类订单日志埋点
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.LOAN.getKey() + type.toUpperCase() + "_" + queryType.toUpperCase(),
                            CustomizeBuriedKeyEnum.LOAN.getName() + type.toUpperCase() + "_" + tab.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The mode switch must arrive before either screen can be chosen, so nothing is loaded
        // here directly.
        EnabledParamUtil.getEnabledParam(mContext, new EnabledParamUtil.EnabledParamInterface() {
            @Override
            public void success() {
                ll_net_error.setVisibility(View.GONE);
                loadDataByEnabledParam();

                // Registering this hook makes every later show of the fragment rerun the mode
                // choice, so a changed ClientConstant.enabled takes effect without recreating the
                // fragment.
                setViewInterface(new ViewInterface() {
                    @Override
                    public void show() {
                        loadDataByEnabledParam();
                    }

                    @Override
                    public void hide() {

                    }
                });
            }

            @Override
            public void fail() {
                // When the switch cannot be fetched, the web view is shown with the error panel on
                // top, and tv_reload is the way to retry.
                showWebView();
                ll_net_error.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Hands out the prebuilt DCContentFragment instances from mFragments instead of creating
     * pages, so the list must be filled before setAdapter is called.
     */
    public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

        BaseFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position comes from the pager and stays within getCount, which is the current
            // size of mFragments.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload:
                // The error panel is hidden first and shown again by the fail callback if the
                // retry fails too.
                ll_net_error.setVisibility(View.GONE);
                reloadData();
                break;
        }
    }


    /**
     * Repeats the request from initView, including registering the show hook, so a successful
     * retry leaves the fragment in the same state as a successful first load.
     */
    private void reloadData() {
        EnabledParamUtil.getEnabledParam(mContext, new EnabledParamUtil.EnabledParamInterface() {
            @Override
            public void success() {
                ll_net_error.setVisibility(View.GONE);
                loadDataByEnabledParam();

                setViewInterface(new ViewInterface() {
                    @Override
                    public void show() {
                        loadDataByEnabledParam();
                    }

                    @Override
                    public void hide() {

                    }
                });
            }

            @Override
            public void fail() {
                showWebView();
                ll_net_error.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadDataByEnabledParam() {
        // enabled true selects the web activity page; false selects the native loan market.
        if (ClientConstant.enabled) {// 活动页面显示
            showWebView();
        } else {// 贷超页面显示
            tv_title.setText("贷款超市");
            ll_webview.setVisibility(View.GONE);
            cl_loan_market.setVisibility(View.VISIBLE);
            // Clearing currentUrl and blanking the WebView stops the old page and makes sure a
            // later showWebView reloads, because null never equals a real URL.
            currentUrl = null;
            wv_html.loadUrl("about:blank");
            loadLoanMarketData();
        }
    }

    private void showWebView() {
        tv_title.setText("活动");
        ll_webview.setVisibility(View.VISIBLE);
        cl_loan_market.setVisibility(View.GONE);
        // The server-supplied dc_url wins when present; it is loaded only if it differs from
        // currentUrl, so repeated shows keep the page and its scroll state.
        if (null != ClientConstant.maskInfo && !Strings.isNullOrEmpty(ClientConstant.maskInfo.getDc_url())) {
            if (!ClientConstant.maskInfo.getDc_url().equals(currentUrl)) {
                wv_html.loadUrl(ClientConstant.maskInfo.getDc_url());
                currentUrl = ClientConstant.maskInfo.getDc_url();
            }
        } else {
            // A fixed fallback URL is used when maskInfo is null or has no dc_url, with the same
            // compare-before-load rule.
            if (!"https://coupon.m.jd.com/union?&mtm_source=kepler-m&mtm_subsource=YOUR_KEPLER_SUBSOURCE_ID&returl=https%3A%2F%2Funion-click.jd.com%2Fjdc%3Fd%3D0jEsTu".equals(currentUrl)) {
                wv_html.loadUrl("https://coupon.m.jd.com/union?&mtm_source=kepler-m&mtm_subsource=YOUR_KEPLER_SUBSOURCE_ID&returl=https%3A%2F%2Funion-click.jd.com%2Fjdc%3Fd%3D0jEsTu");
                currentUrl = "https://coupon.m.jd.com/union?&mtm_source=kepler-m&mtm_subsource=YOUR_KEPLER_SUBSOURCE_ID&returl=https%3A%2F%2Funion-click.jd.com%2Fjdc%3Fd%3D0jEsTu";
            }
        }
    }

    /**
     * 加载 贷超主界面 数据
     */
    private void loadLoanMarketData() {
        // One request fills three independent sections; each is skipped when its list is null or
        // empty, and views for missing entries keep whatever they showed before.
        WebServiceManage.self().getLoanMarketInterface().getMainContentInfo().setCallback(new WBaseCallBack<LoanMarketMainContentInfoResponse>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String codeMsg, final LoanMarketMainContentInfoResponse rsp) {
                if (isSuccess && null != rsp) {
                    final LoanMarketMainContentInfo data = rsp.getData();
                    if (null != data) {
                        // 背景图
                        List<LoanMarketMainContentInfo.TypesBean> types = data.getTypes();
                        if (null != types && types.size() > 0) {
                            {
                                // At most three banners are used; types beyond index 2 are
                                // ignored, and each click opens the detail screen with that
                                // entry's name and product type.
                                final LoanMarketMainContentInfo.TypesBean types_0 = types.get(0);
                                if (null != types_0) {
                                    ImageLoadUtil.loadImageSU(types_0.getImg_url(), riv_1, R.mipmap.icon_img_no_found);
                                    riv_1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, LoanMaketDetailActivity.class);
                                            intent.putExtra("MARK_TITLE", types_0.getName());
                                            intent.putExtra("MARK_TYPE", types_0.getProduct_type());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }

                            // Checking the size before each get avoids an index error when the
                            // server sends fewer than three types.
                            if (types.size() > 1) {
                                final LoanMarketMainContentInfo.TypesBean types_1 = types.get(1);
                                if (null != types_1) {
                                    ImageLoadUtil.loadImageSU(types_1.getImg_url(), riv_2, R.mipmap.icon_img_no_found);
                                    riv_2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, LoanMaketDetailActivity.class);
                                            intent.putExtra("MARK_TITLE", types_1.getName());
                                            intent.putExtra("MARK_TYPE", types_1.getProduct_type());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }

                            if (types.size() > 2) {
                                final LoanMarketMainContentInfo.TypesBean types_2 = types.get(2);
                                if (null != types_2) {
                                    ImageLoadUtil.loadImageSU(types_2.getImg_url(), riv_3, R.mipmap.icon_img_no_found);
                                    riv_3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, LoanMaketDetailActivity.class);
                                            intent.putExtra("MARK_TITLE", types_2.getName());
                                            intent.putExtra("MARK_TYPE", types_2.getProduct_type());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }

                        // 热门推荐
                        List<LoanMarketMainContentInfo.HotProductsBean> hot_products = data.getHot_products();
                        // Only the first two hot products are shown, one in each card; a null
                        // entry leaves its card as it was.
                        if (null != hot_products && hot_products.size() > 0) {
                            {
                                final LoanMarketMainContentInfo.HotProductsBean product_0 = hot_products.get(0);
                                if (null != product_0) {
                                    // Maps the rate unit to a code: "d" becomes 0, "m" 1 and "y"
                                    // 2; any other value, or an empty one, stays at -1.
                                    int interval = -1;
                                    if (!Strings.isNullOrEmpty(product_0.getInterest_meterage())) {
                                        switch (product_0.getInterest_meterage()) {
                                            case "d":
                                                interval = 0;
                                                break;
                                            case "m":
                                                interval = 1;
                                                break;
                                            case "y":
                                                interval = 2;
                                                break;
                                        }
                                    }
                                    // Code 0 gives the per-day suffix, 1 per month and 2 per year;
                                    // -1 leaves the suffix empty, so only the bare interest value
                                    // is shown.
                                    String intervalValue = "";
                                    switch (interval) {
                                        case 0:
                                            intervalValue = "%/天";
                                            break;
                                        case 1:
                                            intervalValue = "%/月";
                                            break;
                                        case 2:
                                            intervalValue = "%/年";
                                            break;
                                    }
                                    tv_loan_1_title.setText(product_0.getProduct_name());
                                    // Interest "1.5" with meterage "m" is shown as "利率：1.5%/月".
                                    tv_loan_1_interest_rate.setText("利率：" + product_0.getInterest() + intervalValue);
                                    // Minimum "1000" and maximum "5000" produce "额度：1000～5000".
                                    tv_loan_1_quota.setText("额度：" + product_0.getMin_loan_quota_str() + "～" + product_0.getMax_loan_quota_str());
                                    ImageLoadUtil.loadImageSU(product_0.getImg_url(), iv_loan_1, R.mipmap.icon_img_no_found);
                                    tv_click_loan_1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //类贷超热推产品
                                            CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.LOAN_MALL_HOT_PUSH_PRODUCT, product_0.getId().toString(),
                                                    product_0.getTarget_url());
                                            checkLogin(product_0.getTarget_url());
                                        }
                                    });
                                }
                            }

                            // The second card follows the same unit mapping and click handling as
                            // the first, using product_1 and the tv_loan_2 views.
                            if (hot_products.size() > 1) {
                                final LoanMarketMainContentInfo.HotProductsBean product_1 = hot_products.get(1);
                                if (null != product_1) {
                                    int interval = -1;
                                    if (!Strings.isNullOrEmpty(product_1.getInterest_meterage())) {
                                        switch (product_1.getInterest_meterage()) {
                                            case "d":
                                                interval = 0;
                                                break;
                                            case "m":
                                                interval = 1;
                                                break;
                                            case "y":
                                                interval = 2;
                                                break;
                                        }
                                    }
                                    String intervalValue = "";
                                    switch (interval) {
                                        case 0:
                                            intervalValue = "%/天";
                                            break;
                                        case 1:
                                            intervalValue = "%/月";
                                            break;
                                        case 2:
                                            intervalValue = "%/年";
                                            break;
                                    }
                                    tv_loan_2_title.setText(product_1.getProduct_name());
                                    tv_loan_2_interest_rate.setText("利率：" + product_1.getInterest() + intervalValue);
                                    tv_loan_2_quota.setText("额度：" + product_1.getMin_loan_quota_str() + "～" + product_1.getMax_loan_quota_str());
                                    ImageLoadUtil.loadImageSU(product_1.getImg_url(), iv_loan_2, R.mipmap.icon_img_no_found);
                                    tv_click_loan_2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //类贷超热推产品
                                            CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.LOAN_MALL_HOT_PUSH_PRODUCT, product_1.getId().toString(),
                                                    product_1.getTarget_url());
                                            checkLogin(product_1.getTarget_url());
                                        }
                                    });
                                }
                            }
                        }

                        // 今日推荐
                        List<LoanMarketMainContentInfo.TabsBean> tabsBeans = data.getTabs();
                        // The tab strip is rebuilt only when the response has at least one tab; an
                        // empty list leaves the existing tabs and pages in place.
                        if (null != tabsBeans && tabsBeans.size() > 0) {
                            // The tab and pager changes are run through mContext's runOnUiThread,
                            // because they modify views and the fragment list the adapter reads.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tabs and fragments are cleared together and added pairwise
                                    // in the loop, so tab i always matches mFragments index i.
                                    tl_home_tab.removeAllTabs();
                                    mFragments.clear();
                                    for (LoanMarketMainContentInfo.TabsBean tab : tabsBeans) {
                                        tl_home_tab.addTab(tl_home_tab.newTab().setText(tab.getName()));
                                        mFragments.add(DCContentFragment.newInstance(tab.getProduct_type(), tab.getName(), tab.getQuery_type()));
                                    }
                                    // Setting the adapter after the list is filled makes the pager
                                    // read the new count; the offscreen limit equal to the page
                                    // count keeps every page alive while swiping.
                                    vp_home_tab.setAdapter(mPagerAdapter);
                                    vp_home_tab.setOffscreenPageLimit(mFragments.size());
                                }
                            });
                            // Posted to the tab layout so the indicator adjustment runs from its
                            // message queue rather than inline with the rebuild.
                            tl_home_tab.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.setIndicator(tl_home_tab, 15, 15);
                                }
                            });
                        }
                    }
                }
            }
        });
    }


    /**
     * Without a stored token the user goes straight to the login screen; with one, the token is
     * checked by the server before the product page opens.
     */
    private void checkLogin(final String url) {
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            // Every path out of the callback below calls hideLoading, so the indicator started
            // here is always cleared.
            showLoading();
            WebServiceManage.self().getLoginInterface().checkAccessToken().setCallback(new WBaseCallBack<BooleanResponse>() {
                @Override
                public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String codeMsg, BooleanResponse rsp) {
                    // When checkErrorCode returns false, the error has already been handled there
                    // and nothing else happens.
                    if (!checkErrorCode(reLogin, errorCode, codeMsg)) {
                        hideLoading();
                        return;
                    }
                    // The product page opens only when the request succeeded and the server
                    // answered true; any other outcome shows the network error tip.
                    if (isSuccess && rsp.getData()) {
                        Intent intent = new Intent(mContext, HtmlActivity.class);
                        intent.putExtra("MARK_URL", url);
                        // MARK_URL carries the product's target URL, and MARK_SHOW_TITLE asks
                        // HtmlActivity to show its title bar.
                        intent.putExtra("MARK_SHOW_TITLE", true);
                        startActivity(intent);
                    } else {
                        mContext.showTip("网络出错啦，请稍后重试");
                    }
                    hideLoading();
                }
            });
        }
    }


    /**
     * Progress runs from 0 to 100; the bar stays visible while a page is loading and is hidden
     * when loading reaches 100.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e(TAG, "onProgressChanged: " + newProgress);
            progressbar.setProgress(newProgress);
            if (newProgress < 100) {
                progressbar.setVisibility(View.VISIBLE);
            } else {
                progressbar.setVisibility(View.GONE);
            }
        }
    };


}
