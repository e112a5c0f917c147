/*
 * Shows one shop's activities for one brand, grouped by bank. Each bank becomes a tab in a
 * TabLayout paired with a ViewPager page (a StoreContentFragment). Selecting a tab fills the
 * header with that bank's image, logo, name and description, and wires the apply button. The shop
 * id, brand id and brand name come in as intent extras. Loading first checks whether the shared
 * location in ClientConstant is fresh enough; if it is not, it starts a one-shot AMap fix. Either
 * path then calls getFilterBrandActDetailList, which fills tabs and mFragments in the same order
 * so that one index names the same bank in both.
 */
package com.velvalin.hzphcard.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.ViewUtils;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.AmapLocationUtil;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.velvalin.hzphcard.fragment.StoreContentFragment;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.ShopActDetailInfo;
import com.velvalin.webservice.response.ShopActDetailListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StoreDetailActivity extends BaseActivity {
    private static final String TAG = "StoreDetailActivity";

    @ViewInject(R.id.tl_bank_tab)
    private TabLayout tl_bank_tab;

    @ViewInject(R.id.vp_bank_tab)
    private ViewPager vp_bank_tab;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_title_img)
    private ImageView iv_title_img;

    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    @ViewInject(R.id.ll_net_error)
    private LinearLayout ll_net_error;

    @ViewInject(R.id.iv_bank_logo)
    private ImageView iv_bank_logo;

    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;

    @ViewInject(R.id.tv_info)
    private TextView tv_info;

    @ViewInject(R.id.rl_bank_apply)
    private RelativeLayout rl_bank_apply;

    /**
     * Reads its pages from mFragments, so it is only attached to the ViewPager after the fragments
     * for a response have been added.
     */
    private FragmentPagerAdapter mPagerAdapter;
    // viewpager 加载的数据源(fragment数组)
    private List<Fragment> mFragments;
    // viewpager 加载的数据源（表头数组）
    private List<ShopActDetailInfo.BrandAct> tabs;

    private Integer shopId;

    private Integer brandId;

    private String brandName;

    /** The listener of a fix still awaited, null once it came. */
    private AMapLocationListener locationListener;

    @Override
    protected void init() {
        setContent(R.layout.activity_store_detail);
        mFragments = new ArrayList<>();
        // Starts as an immutable empty list, so tabs.size() is 0 before any response; it is
        // replaced, not appended to, when a non-empty list arrives.
        tabs = Collections.emptyList();
        mPagerAdapter = new BaseFragmentPagerAdapter(mContext.getSupportFragmentManager());
        // -999 is the default getIntExtra returns when the extra is absent, and the check below
        // treats it as missing data.
        shopId = getIntent().getIntExtra("MARK_SHOP_ID", -999);
        brandId = getIntent().getIntExtra("MARK_BRAND_ID", -999);
        brandName = getIntent().getStringExtra("MARK_BRAND_NAME");
        // Any missing extra (either id at -999, or a null or empty name) shows a tip and closes
        // the screen, since the ids feed the request and the name becomes the title.
        if (shopId == -999 || brandId == -999 || Strings.isNullOrEmpty(brandName)) {
            showTip("数据异常");
            finish();
        }
    }

    @Override
    protected void initView() {
        // 让xutils框架扫描当前Activity中加了注解的属性或方法，给它进行初始化
        x.view().inject(mContext);
        setTitle(brandName);
        // Starts the first load at once; tv_reload below repeats the same call after a network
        // error.
        getTabRefreshView();
        // Links the two widgets both ways: swiping moves the tab indicator, and the tab listener
        // below moves the pager.
        vp_bank_tab.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_bank_tab));
        tl_bank_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e(TAG, "onTabSelected: " + tab.getPosition());
                // Passing false jumps to the chosen page without the scroll animation.
                vp_bank_tab.setCurrentItem(tab.getPosition(), false);
                // The tab position doubles as an index into tabs, because tabs are added in the
                // order of that list.
                final ShopActDetailInfo.BrandAct brandAct = tabs.get(tab.getPosition());
                final ShopActDetailInfo.Bank bank = brandAct.getBank();
                ImageLoadUtil.loadImageSU(brandAct.getAct().getBig_img_url(), iv_title_img, R.drawable.bg_btn_solid_gray);
                tv_bank.setText(bank.getName());
                tv_info.setText(bank.getDescription());
                ImageLoadUtil.loadImageSU(bank.getLogo_url(), iv_bank_logo, R.drawable.bg_btn_solid_gray);
                // The apply button shows only for status 0 or 1; for example a bank with status 2
                // hides it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bank.getCollect_apply_url_status() == 0 || bank.getCollect_apply_url_status() == 1) {
                            rl_bank_apply.setVisibility(View.VISIBLE);
                        } else {
                            rl_bank_apply.setVisibility(View.GONE);
                        }
                    }
                });
                // A new listener is set on every selection, so a click acts on the bank of the tab
                // selected last.
                rl_bank_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_DETAIL_CARD, bank.getId().toString());
                        // Status 1 checks the login, then opens the bank's apply URL. Any other
                        // status opens the card list filtered to this bank; while the button is
                        // visible, that other status can only be 0.
                        if (bank.getCollect_apply_url_status() == 1) {
                            checkLogin(bank.getCollect_apply_url(), bank.getName());
                        } else {
                            Intent intent = new Intent(mContext, BankCardListActivity.class);
                            intent.putExtra("MARK_TITLE", bank.getName());
                            intent.putExtra("MARK_CARD_TYPE", ClientConstant.CARD_TYPE_BANK);
                            intent.putExtra("MARK_BANK_ID", bank.getId());
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTabRefreshView();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void getTabRefreshView(){
        // The cached location is reused if it was saved no more than
        // ClientConstant.LOCATION_INTERVAL ago; -1 marks that none was ever saved. For example,
        // with LAST_LOCATION_TIME 10000 ms in the past and a larger interval, no fix is requested.
        long appear_time = System.currentTimeMillis();
        if (ClientConstant.LAST_LOCATION_TIME != -1L
                && appear_time - ClientConstant.LAST_LOCATION_TIME <= ClientConstant.LOCATION_INTERVAL) {
            getFilterBrandActDetailList();
        } else {
            // The listener is kept in locationListener so onDestroy can detach it if the screen
            // closes before a fix arrives.
            AmapLocationUtil.start();
            AmapLocationUtil.addLocationListener(locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The listener detaches itself and stops locating on the first callback,
                    // making the fix one-shot, and clears the field so onDestroy has nothing left
                    // to undo.
                    AmapLocationUtil.removeLocationListener(this);
                    AmapLocationUtil.stop();
                    locationListener = null;
                    if (aMapLocation != null) {
                        // A zero latitude or longitude counts as a failed fix; the list still
                        // loads with whatever location ClientConstant already holds.
                        if (aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                            Log.e(TAG, " 获取定位信息失败");
                            getFilterBrandActDetailList();
                        } else {
                            String newCity = aMapLocation.getCity();
                            Log.e(TAG, "获取定位城市" + newCity);
                            if (!Strings.isNullOrEmpty(newCity)) {
                                // Drops every 市, so for example 杭州市 is looked up as 杭州.
                                newCity = newCity.replace("市", "");
                                // 单引号转义，避免拼接查询条件出错
                                CityInfo cityInfo = DbUtilsMange.getBean(CityInfo.class, "cityName='" + newCity.replace("'", "''") + "'");
                                // Only a city found in the local CityInfo table updates the shared
                                // coordinates, city and timestamp. An unknown city leaves all of
                                // them as they were, including the old timestamp used by the
                                // freshness check above.
                                if (cityInfo != null) {
                                    Log.e(TAG, "定位城市匹配成功");
                                    ClientConstant.LATITUDE = aMapLocation.getLatitude();
                                    ClientConstant.LONGITUDE = aMapLocation.getLongitude();
                                    ClientConstant.LOCATION_CITY = newCity;
                                    ClientConstant.LAST_LOCATION_TIME = System.currentTimeMillis();
                                    getFilterBrandActDetailList();
                                } else {
                                    Log.e(TAG, "定位城市匹配失败");
                                    getFilterBrandActDetailList();
                                }
                            } else {
                                // Without a city name the list loads with the stored location too.
                                getFilterBrandActDetailList();
                            }
                        }
                    } else {
                        getFilterBrandActDetailList();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // A fix still awaited would come to the closed screen: its listener goes and locating stops.
        if (locationListener != null) {
            AmapLocationUtil.removeLocationListener(locationListener);
            AmapLocationUtil.stop();
        }
        super.onDestroy();
    }

    /**
     * With no stored token the user is sent to LoginActivity and the URL is not opened. Otherwise
     * the token is checked on the server, and only a response whose data is true opens the URL in
     * HtmlActivity.
     */
    private void checkLogin(final String url, final String title) {
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            showLoading();
            WebServiceManage.self().getLoginInterface().checkAccessToken().setCallback(new WBaseCallBack<BooleanResponse>() {
                @Override
                public void callback(boolean isAccessSucceed, boolean reLogin, Integer errorCode, String errorMessage, BooleanResponse response) {
                    // When checkErrorCode returns false the callback ends early, but it still
                    // hides the loading indicator shown above.
                    if (!checkErrorCode(reLogin, errorCode, errorMessage)) {
                        hideLoading();
                        return;
                    }
                    if (isAccessSucceed && response != null && Boolean.TRUE.equals(response.getData())) {
                        Intent intent = new Intent(mContext, HtmlActivity.class);
                        intent.putExtra("MARK_TITLE", title);
                        intent.putExtra("MARK_URL", url);
                        startActivity(intent);
                    } else {
                        showTip("网络出错啦，请稍后重试");
                    }
                    hideLoading();
                }
            });
        }
    }

    private void getFilterBrandActDetailList() {
        showLoading();
        Double longitude = ClientConstant.LONGITUDE;
        Double latitude = ClientConstant.LATITUDE;
        // When a city name is set and differs from the located city, -1 is sent for both
        // coordinates in place of the stored position; for example, located in 杭州 but browsing 上海.
        // A null CITY_NAME keeps the stored coordinates.
        if (ClientConstant.CITY_NAME != null && !ClientConstant.CITY_NAME.equals(ClientConstant.LOCATION_CITY)) {
            longitude = -1d;
            latitude = -1d;
        }
        WebServiceManage.self().getBankCardInterface().getFilterShopActDetailList(latitude,
                longitude,
                shopId,
                brandId,
                ClientConstant.BUSINESS_CIRCLE_ID,
                ClientConstant.CITY_ID).setCallback(new WBaseCallBack<ShopActDetailListResponse>() {
            @Override
            public void callback(boolean isAccessSucceed, boolean reLogin, Integer errorCode, String errorMessage, ShopActDetailListResponse response) {
                if (!checkErrorCode(reLogin, errorCode, errorMessage)) {
                    hideLoading();
                    return;
                }
                // A failed call shows the net-error layout, whose reload text runs
                // getTabRefreshView again; a successful one hides it.
                if (isAccessSucceed && response != null) {
                    ll_net_error.setVisibility(View.GONE);
                    ShopActDetailInfo shopActDetailInfo = response.getData();
                    if (shopActDetailInfo != null) {
                        List<ShopActDetailInfo.BrandAct> list = shopActDetailInfo.getShop_act_list();
                        // A null or empty list leaves tabs as it was.
                        if (list != null && list.size() > 0) {
                            tabs = list;
                        }
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Builds one page and one tab per entry, in the same order, so the
                                // fragment index, tab index and tabs index stay aligned.
                                for (int i = 0; i < tabs.size(); i++) {
                                    ShopActDetailInfo.BrandAct brandAct = tabs.get(i);
                                    ShopActDetailInfo.Bank bank = brandAct.getBank();
                                    boolean isBtnVisible = false;
                                    // The same status 0-or-1 rule used for the header button is
                                    // passed to each page.
                                    if (bank.getCollect_apply_url_status() == 0 || bank.getCollect_apply_url_status() == 1) {
                                        isBtnVisible = true;
                                    }
                                    StoreContentFragment storeContentFragment = StoreContentFragment.newInstance(brandAct.getAct(), brandAct.getShop_list(), isBtnVisible);
                                    mFragments.add(storeContentFragment);
                                    String title;
                                    // The short bank name is preferred as the tab label; if it is
                                    // null or empty, the full name is used.
                                    if (Strings.isNullOrEmpty(brandAct.getBank().getName_short())) {
                                        title = brandAct.getBank().getName();
                                    } else {
                                        title = brandAct.getBank().getName_short();
                                    }
                                    final TabLayout.Tab tab = tl_bank_tab.newTab().setText(title);
                                    tl_bank_tab.addTab(tab);
                                }
                                // Posted to the tab layout's queue, so it runs after this block
                                // has added the tabs.
                                tl_bank_tab.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewUtils.setIndicator(tl_bank_tab, 15, 15);
                                    }
                                });
                                vp_bank_tab.setAdapter(mPagerAdapter);
                                // The limit equals the page count, so every page stays alive off
                                // screen and switching tabs does not recreate fragments.
                                vp_bank_tab.setOffscreenPageLimit(mFragments.size());
                            }
                        });
                    }
                } else {
                    ll_net_error.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        });
    }

    /**
     * Serves pages straight from mFragments, so both the count and the items follow that list as
     * it stands whenever the pager asks.
     */
    public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
        BaseFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
