/*
 * Hosts the app's four main tabs as fragments in a pager that cannot be swiped, so pages change
 * only through setCurrentItem calls from the tab buttons, selectShop or selectDC. init builds the
 * fragment list and restores the most recently saved city into ClientConstant. initView wires the
 * pager, the tab buttons and a keyboard listener. loadData refreshes the cached city table when it
 * is empty or stale, and fetches two bank lists into static ClientConstant fields. Every page
 * change goes through tabSelected, so exactly one tab button stays selected. onResume chooses the
 * tab labels and icons from the enabled flag, and the back key needs two presses within two
 * seconds to quit.
 */
package com.velvalin.hzphcard.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.DateUtil;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.EnabledParamUtil;
import com.velvalin.hzphcard.common.view.CustomViewPager;
import com.velvalin.hzphcard.fragment.CardFragment;
import com.velvalin.hzphcard.fragment.DCFragment;
import com.velvalin.hzphcard.fragment.MeFragment;
import com.velvalin.hzphcard.fragment.ShopFragment;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BankGrabInfoType1Response;
import com.velvalin.webservice.response.BankGrabInfoType2;
import com.velvalin.webservice.response.BankGrabInfoType2Response;
import com.velvalin.webservice.response.CityListInfo;
import com.velvalin.webservice.response.CityListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as its own click listener and page listener. A tab click moves the pager, and the resulting
 * page change updates the highlight and the status bar colour.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "MainActivity";

    @ViewInject(R.id.ll_tab_btn)
    private LinearLayout ll_tab_btn;
    @ViewInject(R.id.ll_card)
    private LinearLayout ll_card;
    @ViewInject(R.id.ll_dc)
    private LinearLayout ll_dc;
    @ViewInject(R.id.ll_shop)
    private LinearLayout ll_shop;
    @ViewInject(R.id.ll_me)
    private LinearLayout ll_me;
    @ViewInject(R.id.vp_tab)
    private CustomViewPager vp_tab;

    @ViewInject(R.id.tv_home_dc)
    private TextView tv_home_dc;

    @ViewInject(R.id.tv_home_registration_card)
    private TextView tv_home_registration_card;

    @ViewInject(R.id.iv_home_dc)
    private ImageView iv_home_dc;
    @ViewInject(R.id.iv_home_registration_card)
    private ImageView iv_home_registration_card;

    /**
     * Order matters: index 0 is the card page, 1 the dc page, 2 the shop page and 3 the me page.
     * These are the positions used by onClick, onPageSelected, selectShop, selectDC and the
     * adapter.
     */
    private List<Fragment> mFragments;
    /**
     * Becomes true when the cached city list is still current, or when a fetch callback runs past
     * checkErrorCode, whether or not the fetch succeeded.
     */
    private boolean loadCityList = false;


    @Override
    protected void init() {
        // Turns off Umeng's automatic per-activity duration tracking for this screen.
        MobclickAgent.openActivityDurationTrack(false);
        setContent(R.layout.activity_main);
        mFragments = new ArrayList<>();
        CardFragment cardFragment = new CardFragment();
        DCFragment dcFragment = new DCFragment();
        ShopFragment shopFragment = new ShopFragment();
        MeFragment meFragment = new MeFragment();
        mFragments.add(cardFragment);
        mFragments.add(dcFragment);
        mFragments.add(shopFragment);
        mFragments.add(meFragment);

        // The where clause filters nothing and orders by id descending, so the row with the
        // highest id is returned. If the table is empty this is null and ClientConstant keeps its
        // current city.
        HistoryCity historyCity = DbUtilsMange.getBean(HistoryCity.class, "1=1 order by id desc");
        if (historyCity != null) {
            ClientConstant.CITY_ID = historyCity.getCityCode();
            ClientConstant.CITY_NAME = historyCity.getCityName();
        }

    }

    @Override
    protected void initView() {
        // Fills every @ViewInject field, so it must run before any of those fields is used below.
        x.view().inject(mContext);
        hideTitle();
        // 禁止用户左右滑动
        vp_tab.setScroll(false);
        // The adapter reads mFragments, so it relies on init having filled the list first.
        BaseFragmentPagerAdapter mPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        vp_tab.setAdapter(mPagerAdapter);
        // With four pages, a limit of 3 keeps all of them alive. From page 0, for example, pages 1
        // to 3 are all within three positions, so fragments are never torn down when switching
        // tabs.
        vp_tab.setOffscreenPageLimit(3);
        // The pager starts on page 0 without a click, so the first tab is highlighted and recorded
        // as "1" here by hand.
        ll_card.setSelected(true);
        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.MAIN_TAB, "1");

        ll_card.setOnClickListener(this);
        ll_dc.setOnClickListener(this);
        ll_shop.setOnClickListener(this);
        ll_me.setOnClickListener(this);
        vp_tab.addOnPageChangeListener(this);

        // Hides the bottom tab bar while the soft keyboard is up and shows it again after the
        // keyboard closes.
        setKeyboardListener(new KeyboardListener() {
            @Override
            public void show() {
                ll_tab_btn.setVisibility(View.GONE);
            }

            @Override
            public void hide() {
                //延迟是因为，一般是点击输入框时自动弹出软键盘，当隐藏了底部tab界面时，会出现输入框跳闪的现象，并且自动隐藏键盘
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_tab_btn.setVisibility(View.VISIBLE);
                    }
                }, 20);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // success switches to the UI thread before touching views. fail sets the same labels as
        // the enabled case.
        EnabledParamUtil.getEnabledParam(mContext, new EnabledParamUtil.EnabledParamInterface() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When enabled is false, the tabs show the loan and card labels and icons.
                        // Otherwise they show the activity and home ones.
                        if (!ClientConstant.enabled) {
                            tv_home_dc.setText(getString(R.string.home_loan));
                            iv_home_dc.setImageResource(R.drawable.selector_home_dc);
                            tv_home_registration_card.setText(getString(R.string.home_card));
                            iv_home_registration_card.setImageResource(R.drawable.selector_home_registration_card);
                        } else {
                            tv_home_dc.setText(getString(R.string.home_activity));
                            iv_home_dc.setImageResource(R.drawable.selector_home_activity);
                            tv_home_registration_card.setText(getString(R.string.home));
                            iv_home_registration_card.setImageResource(R.drawable.selector_home);
                        }
                    }
                });
            }

            @Override
            public void fail() {
                tv_home_dc.setText(getString(R.string.home_activity));
                iv_home_dc.setImageResource(R.drawable.selector_home_activity);
                tv_home_registration_card.setText(getString(R.string.home));
                iv_home_registration_card.setImageResource(R.drawable.selector_home);
            }
        });
    }

    //退出标记
    private static boolean isExit = false;
    /**
     * Any message clears the exit flag. The only message sent is the delayed one from exit.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            isExit = false;
        }

    };

    //退出操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so the default back handling is skipped and exit decides what
        // happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: a press at 0 ms sets the flag, shows the tip and schedules a reset at 2000 ms.
        // A second press at 1500 ms finishes the activity and ends the process with
        // System.exit(0). A press at 2500 ms instead finds the flag cleared and shows the tip
        // again.
        if (!isExit) {
            isExit = true;
            showTip("再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }


    @Override
    protected void loadData() {

        String lastGetCityTime = SharedPreferenceUtil.getSharedPreString(mContext, "SHARED_PREFERENCES_LAST_GET_CITY_LIST_TIME");
        // A stale cache means the stored fetch time is missing, or DateUtil.compareDate in DAY
        // units between that time and now is greater than 2. An empty CityInfo table also forces a
        // fetch.
        long count = DbUtilsMange.getCount(CityInfo.class, null);
        //缓存为空或已过期时重新获取城市列表
        if (count == 0 || Strings.isNullOrEmpty(lastGetCityTime) || DateUtil.compareDate(lastGetCityTime, DateUtil.getNowTime(), DateUtil.DAY) > 2) {
            WebServiceManage.self().getBankCardInterface().getCityList().setCallback(new WBaseCallBack<CityListResponse>() {
                @Override
                public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String errorMsg, CityListResponse response) {
                    // Returning here skips setting loadCityList, after hiding the loading
                    // indicator.
                    if (!checkErrorCode(reLogin, errorCode, errorMsg)) {
                        hideLoading();
                        return;
                    }

                    if (isSuccess && response != null) {
                        //网络获取到之后清空数据库
                        DbUtilsMange.delAll(CityInfo.class);
                        SharedPreferenceUtil.saveSharedPreString(mContext, "SHARED_PREFERENCES_LAST_GET_CITY_LIST_TIME", DateUtil.getNowTime());
                        CityListInfo cityListInfo = response.getData();
                        if (cityListInfo != null) {
                            List<CityListInfo.CityHotBean> cityHotList = cityListInfo.getCity_hot();
                            List<CityListInfo.CityAllBean> cityAllList = cityListInfo.getCity_all();
                            // Both lists must be present, otherwise no city is saved.
                            if (cityAllList != null && cityHotList != null) {
                                //将数据保存到数据库中
                                for (CityListInfo.CityAllBean cityAllBean : cityAllList) {
                                    // Every city is saved first, so the hot pass below can find
                                    // its rows.
                                    DbUtilsMange.save(new CityInfo(cityAllBean.getId(), cityAllBean.getName(), cityAllBean.getName_en()));
                                }
                                for (CityListInfo.CityHotBean cityHotBean : cityHotList) {
                                    int id = cityHotBean.getId();
                                    // Finds the saved row whose cityCode equals the hot city's id.
                                    // Hot ids with no matching row are skipped.
                                    CityInfo cityInfo = DbUtilsMange.getBean(CityInfo.class, "cityCode=" + id);
                                    if (cityInfo != null) {
                                        cityInfo.setHot(1);
                                        DbUtilsMange.save(cityInfo);
                                    }
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "获取城市列表失败");
                    }
                    // Runs on both the success and the failure branch.
                    loadCityList = true;
                }
            });
        } else {
            loadCityList = true;
        }
        //获取跳转预约信息
        WebServiceManage.self().getBankCardInterface().getBankGrabInfoType1().setCallback(new WBaseCallBack<BankGrabInfoType1Response>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String errorMsg, BankGrabInfoType1Response response) {
                // The shared map and its loaded flag change only for a non-empty map. An empty or
                // failed reply leaves the earlier values in place.
                if (isSuccess && response != null) {
                    Map<String, String> bankMap = response.getData();
                    if (bankMap != null && bankMap.size() > 0) {
                        ClientConstant.bankApplyUrlMap = bankMap;
                        ClientConstant.bankApplyInfoLoad = true;
                    }
                }
            }
        });
        //获取信用卡申请成功界面弹窗
        WebServiceManage.self().getBankCardInterface().getBankGrabInfoType2().setCallback(new WBaseCallBack<BankGrabInfoType2Response>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String errorMsg, BankGrabInfoType2Response response) {
                // A non-empty list replaces the shared URL list with a new one, in response order.
                // An empty or failed reply keeps the earlier list.
                if (isSuccess && response != null) {
                    List<BankGrabInfoType2> list = response.getData();
                    if (list != null && list.size() > 0) {
                        ClientConstant.bankApplySuccessDialogUrls = new ArrayList<>();
                        for (BankGrabInfoType2 info : list) {
                            ClientConstant.bankApplySuccessDialogUrls.add(info.getBank_apply_success_url());
                        }
                        ClientConstant.bankApplySuccessLoad = true;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button moves the pager to positions 0 to 3 and records the tab number one higher, 1
        // to 4.
        switch (v.getId()) {
            case R.id.ll_card:
                //"首页"
                vp_tab.setCurrentItem(0);
                tabSelected(ll_card);
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.MAIN_TAB, "1");
                break;
            case R.id.ll_dc:
                //活动
                vp_tab.setCurrentItem(1);
                tabSelected(ll_dc);
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.MAIN_TAB, "2");
                break;
            case R.id.ll_shop:
                //刷卡
                vp_tab.setCurrentItem(2);
                tabSelected(ll_shop);
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.MAIN_TAB, "3");
                break;
            case R.id.ll_me:
                //"我的"
                vp_tab.setCurrentItem(3);
                tabSelected(ll_me);
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.MAIN_TAB, "4");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Also fires for clicks, since they go through setCurrentItem. Every page uses a dark
        // status bar font at 0.2f; pages 0 to 2 use colorPrimary and page 3 uses orangeB.
        switch (position) {
            case 0:
                //"首页"
                tabSelected(ll_card);
                getmImmersionBar().statusBarDarkFont(true, 0.2f).statusBarColor(R.color.colorPrimary).init();
                break;
            case 1:
                //活动
                tabSelected(ll_dc);
                getmImmersionBar().statusBarDarkFont(true, 0.2f).statusBarColor(R.color.colorPrimary).init();
                break;
            case 2:
                //刷卡
                tabSelected(ll_shop);
                getmImmersionBar().statusBarDarkFont(true, 0.2f).statusBarColor(R.color.colorPrimary).init();
                break;
            case 3:
                //"我的"
                tabSelected(ll_me);
                getmImmersionBar().statusBarDarkFont(true, 0.2f).statusBarColor(R.color.orangeB).init();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Clears all four buttons before selecting one, so exactly one stays selected.
     */
    private void tabSelected(LinearLayout selectView) {
        ll_card.setSelected(false);
        ll_dc.setSelected(false);
        ll_shop.setSelected(false);
        ll_me.setSelected(false);
        selectView.setSelected(true);
    }


    /**
     * Positions index straight into mFragments, so the count is 4 and getItem returns the
     * instances created in init.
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

    /**
     * Does what a click on the shop tab does: page 2, highlight, and tab number "3".
     */
    public void selectShop() {
        //刷卡
        vp_tab.setCurrentItem(2);
        tabSelected(ll_shop);
        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.MAIN_TAB, "3");
    }

    /**
     * Does what a click on the dc tab does: page 1, highlight, and tab number "2".
     */
    public void selectDC() {
        //积分贷款贷
        vp_tab.setCurrentItem(1);
        tabSelected(ll_dc);
        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.MAIN_TAB, "2");
    }
}
