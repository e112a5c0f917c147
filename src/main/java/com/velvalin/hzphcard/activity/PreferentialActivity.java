/*
 * Shows offers in one tab per activity category, with a keyword search, a city switch and a
 * right-hand filter drawer for business districts and banks. getTabRefreshView fetches the
 * categories and puts an extra tab with id -1 first. It then builds one
 * PreferentialContentFragment per tab, and BaseFragmentPagerAdapter serves them to the pager from
 * mFragments. Searching, confirming the drawer and changing city all follow the same steps: write
 * the shared filter values in ClientConstant, call reloadFragmentData, then refresh tab 0 or
 * select it. At start the screen either opens city selection after a delay or waits for one
 * location fix that may offer to switch city.
 */
package com.velvalin.hzphcard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.acommon.util.ViewUtils;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.adapter.BankAdapter;
import com.velvalin.hzphcard.adapter.BusinessDistrictAdapter;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.db.JsonInfo;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.AmapLocationUtil;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.DialogUtil;
import com.velvalin.hzphcard.common.view.BaseGridView;
import com.velvalin.hzphcard.fragment.PreferentialContentFragment;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.ActCategoryInfo;
import com.velvalin.webservice.response.ActCategoryListResponse;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.FilterCityAndBankListInfo;
import com.velvalin.webservice.response.FilterCityAndBankListResponse;
import com.velvalin.webservice.response.UserFocusedBank;
import com.velvalin.webservice.response.UserFocusedBankListResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PreferentialActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "PreferentialActivity";
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.tl_home_tab)
    private TabLayout tl_home_tab;

    @ViewInject(R.id.vp_home_tab)
    private ViewPager vp_home_tab;

    /**
     * Categories from the server, with the -1 tab at index 0; index i matches tab i and mFragments
     * entry i.
     */
    private List<ActCategoryInfo.ActCategoryBean> tabs;
    /**
     * Pages in tab order; the pager adapter, reloadFragmentData and search all read from this
     * list.
     */
    private List<PreferentialContentFragment> mFragments;
    private FragmentPagerAdapter mPagerAdapter;

    @ViewInject(R.id.tv_city)
    private TextView tv_city;

    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.ll_preferential)
    private LinearLayout ll_preferential;

    @ViewInject(R.id.ll_net_error)
    private LinearLayout ll_net_error;

    /** 清除输入框 */
    @ViewInject(R.id.iv_clear_edit_text)
    private ImageView iv_clear_edit_text;

    /** 搜索 */
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;

    /** 筛选容器 */
    @ViewInject(R.id.ll_filter)
    private LinearLayout ll_filter;

    @ViewInject(R.id.ll_city_select)
    private LinearLayout ll_city_select;

    /** 再次加载 */
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    /**
     * Built again by initPopuptWindow each time the drawer opens, and set to null after confirm
     * and whenever the login check closes it.
     */
    private PopupWindow mPopupWindow;

    /**
     * Both adapters are created once in init and reused by every drawer built later, so their
     * items stay between openings until initPopuptWindow refills them.
     */
    private BusinessDistrictAdapter businessDistrictAdapter;
    private BankAdapter bankAdapter;

    /**
     * Screen width in pixels, read once in init; the drawer is this width less 34dp.
     */
    private int width;

    /** 抽屉是否伸开 */
    private Boolean isExtend = false;

    /** 用于保存的已选择的银行 */
    private Map<Integer, String> selectedBankIdsMap;
    /** 已选择的商圈ID */
    private int selectedBusinessDistrictId = -1;

    private InputMethodManager inputMethodManager;
    /**
     * Ids of the banks in the last filter response; on confirm, any selected id not in this list
     * is dropped, except -1.
     */
    private List<Integer> bankCodes;

    /**
     * Index of the last selected tab; search refreshes the page at this index.
     */
    private int position = 0;

    /**
     * City the pages were last loaded for; setCityInfo compares it with ClientConstant.CITY_ID to
     * decide whether anything must reload.
     */
    private Integer cityId;

    /**
     * True until the first tab selection, which TabLayout makes by itself when the first tab is
     * added, so that selection is not logged as a user click.
     */
    private boolean fristTime = true;

    /**
     * Comes from the MARK_SHOW_DIALOG extra and decides in initView between opening city selection
     * and starting location.
     */
    private boolean showDialog;

    /**
     * Both lists come from the last filter response and must be non-null before initPopuptWindow
     * runs, since it iterates both.
     */
    private List<FilterCityAndBankListInfo.BankAllBean> bankAllList;
    private List<FilterCityAndBankListInfo.ChildCityBean> childCityList;

    private List<UserFocusedBank> userFocusedBanks;

    /**
     * Ids of the user's focused banks, from the server or the JsonInfo cache; loadBank selects or
     * clears these together with the -1 entry.
     */
    private List<Integer> focusedBankIds;

    /** 是否显示键盘 */
    private boolean showKeyboard = false;

    /** The listener of a fix still awaited, null once it came. */
    private AMapLocationListener locationListener;

    @Override
    protected void init() {
        // Sets the layout first; the view fields are injected later, in initView.
        setContent(R.layout.activity_preferential);
        bankCodes = new ArrayList<>();
        selectedBankIdsMap = new HashMap<>();
        businessDistrictAdapter = new BusinessDistrictAdapter(mContext);
        bankAdapter = new BankAdapter(mContext);
        // Kept for hideKeyboard, which needs the focused view's window token.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        tabs = new ArrayList<>();
        mFragments = new ArrayList<>();
        // Uses the same fragment manager as the cleanup below, so the removed pages and the new
        // ones share one manager.
        mPagerAdapter = new BaseFragmentPagerAdapter(this.mContext.getSupportFragmentManager());
        // Pages the fragment manager brought back after a recreation are not in mFragments: they
        // go, so the pager shows the list's pages, which refresh and reload reach.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferentialContentFragment) {
                restored.remove(fragment);
            }
        }
        // commitNow applies the removals at once, before setAdapter later attaches pages to the
        // same manager.
        restored.commitNow();
        width = getResources().getDisplayMetrics().widthPixels;
        // Defaults to false when the extra is missing, so the location path runs.
        showDialog = getIntent().getBooleanExtra("MARK_SHOW_DIALOG", false);
    }

    @Override
    protected void initView() {
        // Injection must come before any use of the view fields below.
        x.view().inject(this);
        hideTitle();
        getTabRefreshView();
        // Starts from the city kept in ClientConstant; cityId records it for the change check in
        // setCityInfo.
        tv_city.setText(ClientConstant.CITY_NAME);
        cityId = ClientConstant.CITY_ID;
        // This listener moves the tab indicator when the pages are swiped; the tab listener below
        // does the reverse.
        vp_home_tab.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_home_tab));
        tl_home_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e(TAG, "onTabSelected: "+tab.getPosition());
                // Jumps without animation, so changing tab never scrolls through the pages in
                // between.
                vp_home_tab.setCurrentItem(tab.getPosition(), false);
                position = tab.getPosition();
                // Safe on the automatic first selection, because the fragment for each tab is
                // added before its tab in getTabRefreshView.
                Integer tag = mFragments.get(position).getmTag();
                if(fristTime) {
                    fristTime = false;
                } else {
                    //记录用户点击的tab
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_TAB,
                            tag.toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text and the search icon only while
                // there is none, e.g. typing "a" swaps them and deleting it swaps back.
                if (Strings.isNullOrEmpty(et_search.getText().toString())) {
                    iv_search.setVisibility(View.VISIBLE);
                    iv_clear_edit_text.setVisibility(View.GONE);
                } else {
                    iv_search.setVisibility(View.GONE);
                    iv_clear_edit_text.setVisibility(View.VISIBLE);
                    // Keeps the cursor at the end, including after setText in the keyboard
                    // listener writes the trimmed words back.
                    et_search.setSelection(et_search.getText().length());
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard; the search itself runs in the keyboard
                // listener's hide callback below.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        iv_back.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
        iv_clear_edit_text.setOnClickListener(this);
        ll_filter.setOnClickListener(this);
        ll_city_select.setOnClickListener(this);

        // show sets a flag and hide runs the search only when that flag is set, so each
        // show-then-hide of the keyboard triggers one search, however the keyboard was closed.
        this.mContext.setKeyboardListener(new BaseActivity.KeyboardListener() {
            @Override
            public void show() {
                showKeyboard = true;
            }

            @Override
            public void hide() {
                if(showKeyboard) {
                    // The trimmed text becomes the shared keyword and is written back, e.g. "
                    // card " becomes "card". The bank and district filters are cleared so a new
                    // search starts unfiltered.
                    ClientConstant.KEYWORDS = et_search.getText().toString().trim();
                    ClientConstant.BANK_IDS.clear();
                    ClientConstant.BUSINESS_CIRCLE_ID = -1;
                    selectedBankIdsMap.clear();
                    selectedBusinessDistrictId = -1;
                    et_search.setText(ClientConstant.KEYWORDS);
                    //记录用户搜索关键字
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_SEARCH);
                    // Every page is reloaded before tab 0 is shown, so the other tabs also use the
                    // new keyword.
                    reloadFragmentData();
                    // Tab 0 refreshes at once when already selected; otherwise it is selected
                    // instead, and onTabSelected updates position.
                    if(tl_home_tab.getSelectedTabPosition() == 0) {
                        search();
                    } else {
                        tl_home_tab.getTabAt(0).select();
                    }
                    // Reset so that a later hide without a show does not search again.
                    showKeyboard = false;
                }
            }
        });


        if(showDialog) {
            // After one second, city selection opens with the dialog flag; its result comes back
            // as REQUEST_SELECT_CITY_MAIN, and onActivityResult calls reloadCity for it.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, CitySelectActivity.class);
                    intent.putExtra("MARK_SHOW_DIALOG", true);
                    startActivityForResult(intent, ClientConstant.REQUEST_SELECT_CITY_MAIN);
                }
            }, 1000);

        } else {
            AmapLocationUtil.start();
            // The listener is kept in locationListener so that onDestroy can remove it if no fix
            // has come.
            AmapLocationUtil.addLocationListener(locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(final AMapLocation aMapLocation) {
                    // One fix is enough: the listener removes itself and stops locating before
                    // doing anything else, so later fixes never reach it.
                    AmapLocationUtil.removeLocationListener(this);
                    AmapLocationUtil.stop();
                    locationListener = null;
                    if(aMapLocation != null) {
                        // A latitude or longitude of exactly 0 is treated as a failed fix and
                        // nothing is offered.
                        if(aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                            Log.e(TAG, " 获取定位信息失败");
                        } else {
                            final String city = aMapLocation.getCity();
                            Log.e(TAG, "获取定位城市" + city);
                            if(!Strings.isNullOrEmpty(city)) {
                                // Every occurrence of that character is removed so the name can
                                // match the cityName column.
                                final String cName = city.replace("市", "");
                                // Single quotes are doubled so a city name with a quote stays
                                // inside the SQL string literal.
                                final CityInfo cityInfo = DbUtilsMange.getBean(CityInfo.class, "cityName='" + cName.replace("'", "''") + "'");
                                if(cityInfo != null) {
                                    Log.e(TAG, "定位城市匹配成功");
                                    // The switch is offered only when the located city differs
                                    // from the current one; a match leaves the screen as it is.
                                    if(!cityInfo.getCityCode().equals(ClientConstant.CITY_ID)) {
                                        final DialogUtil dialogUtil = new DialogUtil(mContext);
                                        // The first button has no listener and only closes the
                                        // dialog; the second switches city.
                                        dialogUtil.twoBtnNoTitleInit("当前你在 " + cityInfo.getCityName() + "，是否切换到该地点？", Gravity.CENTER, "暂不切换", null, "切换", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The fix's coordinates, city name and time become
                                                // the app-wide current location and city.
                                                ClientConstant.LATITUDE = aMapLocation.getLatitude();
                                                ClientConstant.LONGITUDE = aMapLocation.getLongitude();
                                                ClientConstant.LOCATION_CITY = cName;
                                                ClientConstant.CITY_ID = cityInfo.getCityCode();
                                                ClientConstant.CITY_NAME = cityInfo.getCityName();
                                                ClientConstant.LAST_LOCATION_TIME = System.currentTimeMillis();

                                                //查询数据库是否已存在相同的历史城市记录,并删除
                                                String cityCode = String.valueOf(ClientConstant.CITY_ID);
                                                // Any older history row with the same city code is
                                                // deleted first, so after the save below the city
                                                // appears once in the history.
                                                HistoryCity historicalCity = DbUtilsMange.getBean(HistoryCity.class, "cityCode=" + cityCode);
                                                if(historicalCity != null) {
                                                    DbUtilsMange.del(HistoryCity.class, historicalCity.getId());
                                                }

                                                Log.e(TAG, "保存历史城市：" + ClientConstant.CITY_NAME);
                                                DbUtilsMange.save(new HistoryCity(ClientConstant.CITY_ID, ClientConstant.CITY_NAME, ClientConstant.LONGITUDE, ClientConstant.LATITUDE));
                                                // Resets the search and filters and reloads the
                                                // pages for the new city.
                                                reloadCity();
                                            }
                                        });
                                        dialogUtil.show();
                                    }

                                } else {
                                    Log.e(TAG, "定位城市匹配失败");
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // A fix still awaited would come to the closed screen: its listener goes and locating stops.
        if (locationListener != null) {
            // Removes the same listener object that was registered in initView.
            AmapLocationUtil.removeLocationListener(locationListener);
            AmapLocationUtil.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_clear_edit_text:
                //清除输入框内容，并隐藏键盘
                if(showKeyboard) {
                    // With the keyboard open, clearing the text and hiding the keyboard lets the
                    // keyboard listener's hide callback run the reset with empty words.
                    et_search.setText("");
                    //点击键盘的删除图标，隐藏键盘
                    hideKeyboard();
                } else {
                    // With the keyboard closed, no hide callback will come, so the same reset as
                    // in that callback runs here directly.
                    et_search.setText("");
                    ClientConstant.KEYWORDS = "";
                    ClientConstant.BANK_IDS.clear();
                    ClientConstant.BUSINESS_CIRCLE_ID = -1;
                    selectedBankIdsMap.clear();
                    selectedBusinessDistrictId = -1;
                    //记录搜索关键字
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_SEARCH);
                    reloadFragmentData();
                    if(tl_home_tab.getSelectedTabPosition() == 0) {
                        search();
                    } else {
                        tl_home_tab.getTabAt(0).select();
                    }
                }
                break;

            case R.id.ll_filter:
                // Filter options are fetched again for the current city on every tap, so the
                // drawer always lists that city's districts and banks.
                WebServiceManage.self().getBankCardInterface().getFilterCityAndBankList(ClientConstant.CITY_ID)
                        .setCallback(new WBaseCallBack<FilterCityAndBankListResponse>() {
                            @Override
                            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String errorMsg, FilterCityAndBankListResponse filterCityAndBankListResponse) {
                                // Returns when checkErrorCode reports failure, without the failure
                                // tip below.
                                if (!checkErrorCode(reLogin, errorCode, errorMsg)) {
                                    return;
                                }

                                if (isSuccess && filterCityAndBankListResponse != null) {
                                    FilterCityAndBankListInfo filterCityAndBankListInfo = filterCityAndBankListResponse.getData();
                                    if(filterCityAndBankListInfo != null) {
                                        bankAllList = filterCityAndBankListInfo.getBank_all();
                                        childCityList = filterCityAndBankListInfo.getChild_city();
                                        // The drawer is built only when both lists are present,
                                        // since initPopuptWindow iterates both.
                                        if(bankAllList != null && childCityList != null) {
                                            // isExtend keeps a second tap from opening another
                                            // drawer while one is open; onDismiss sets it back to
                                            // false.
                                            if(!isExtend) {
                                                getPopupWindowInstance();
                                                // Shown at the right edge, 500 pixels down, with the
                                                // screen dimmed to 40% until onDismiss restores it.
                                                mPopupWindow.showAtLocation(ll_filter, Gravity.RIGHT, 0, 500);
                                                isExtend = true;
                                                backgroundAlpha(0.4f);
                                            }
                                        }
                                    }
                                } else {
                                    mContext.showTip("获取筛选条件失败，请稍后重试");
                                }
                            }
                        });
                break;

            case R.id.ll_city_select:
                Intent intent = new Intent(mContext, CitySelectActivity.class);
                // REQUEST_SELECT_CITY makes setCityInfo run, which reloads only if the city really
                // changed.
                startActivityForResult(intent, ClientConstant.REQUEST_SELECT_CITY);
                break;

            case R.id.tv_reload:
                getTabRefreshView();
                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: ");
        // resultCode is not checked: returning from either city screen, for any reason, runs the
        // matching update.
        if(requestCode == ClientConstant.REQUEST_SELECT_CITY) {
            setCityInfo();
        } else if(requestCode == ClientConstant.REQUEST_SELECT_CITY_MAIN) {
            reloadCity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void search() {
        Log.e(TAG, "search");
        // Refreshes only the page of the last selected tab; other pages wait for
        // reloadFragmentData.
        mFragments.get(position).refresh();
    }


    /**
     * Builds a new drawer view and fills both grids from childCityList and bankAllList, marking
     * what was chosen before. Choices made in the drawer stay local until the confirm button
     * copies them into ClientConstant. Must only be called after the filter response has set both
     * lists.
     */
    private void initPopuptWindow() {
        //初始话PopuptWindow的布局
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_filter, null);
        //初始化商圈布局
        BaseGridView gv_business_district = (BaseGridView) popupWindow_view.findViewById(R.id.gv_business_district);
        //初始化银行布局
        BaseGridView gv_bank = (BaseGridView) popupWindow_view.findViewById(R.id.gv_bank);
        final ScrollView sv_right_drawer = (ScrollView) popupWindow_view.findViewById(R.id.sv_right_drawer);
        gv_business_district.setAdapter(businessDistrictAdapter);
        gv_business_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinessDistrictAdapter.BusinessDistrict businessDistrict = businessDistrictAdapter.getItem(position);
                // District choice is single: tapping the one already chosen does nothing, so
                // exactly one entry, "全城" included, stays selected.
                if(businessDistrict.isSelected()) {
                    return;
                } else {
                    List<BusinessDistrictAdapter.BusinessDistrict> items = businessDistrictAdapter.getItems();
                    for (BusinessDistrictAdapter.BusinessDistrict ele : items) {
                        // Only the tapped id is marked, e.g. tapping id 12 unmarks the entry that
                        // was chosen before.
                        if (businessDistrict.getId().equals(ele.getId())) {
                            ele.setSelected(true);
                        } else {
                            ele.setSelected(false);
                        }
                    }
                    // The grid is refilled with copies of the updated items so that it shows the
                    // new marks.
                    List<BusinessDistrictAdapter.BusinessDistrict> list = new ArrayList<>();
                    for (BusinessDistrictAdapter.BusinessDistrict ele : items) {
                        list.add(BusinessDistrictAdapter.BusinessDistrict.createBusinessDistrict(ele));
                    }
                    businessDistrictAdapter.clear();
                    businessDistrictAdapter.addItems(list);
                    // Kept only in this field; ClientConstant.BUSINESS_CIRCLE_ID changes only on
                    // confirm.
                    selectedBusinessDistrictId = businessDistrict.getId();
                }
            }
        });
        businessDistrictAdapter.clear();
        // -1 stands for the whole city, the first entry, which is selected when no district was
        // chosen.
        if(selectedBusinessDistrictId == -1) {
            businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(-1, "全城", true));
        } else {
            businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(-1, "全城", false));
        }
        for(FilterCityAndBankListInfo.ChildCityBean bean : childCityList) {
            if(selectedBusinessDistrictId == bean.getId()) {
                businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(bean.getId(), bean.getName(), true));
            } else {
                businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(bean.getId(), bean.getName(), false));
            }
        }
        businessDistrictAdapter.notifyDataSetChanged();
        gv_bank.setAdapter(bankAdapter);
        gv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankAdapter.BankInfo bankInfo = bankAdapter.getItem(position);
                if (bankInfo != null) {
                    // Entries with id -2 ignore taps.
                    if (bankInfo.getId().intValue() == -2) {
                        return;
                    }
                    // The -1 entry needs a logged-in user and goes through checkLogin, which ends
                    // in loadBank; other banks toggle at once.
                    if (bankInfo.getId().intValue() == -1) {
                        checkLogin(bankInfo);
                    } else {
                        List<BankAdapter.BankInfo> items = bankAdapter.getItems();
                        // Flips the tapped bank's mark, then refills the grid with copies of every
                        // item.
                        if (bankInfo.isSelected()) {
                            for (BankAdapter.BankInfo ele : items) {
                                if (ele.getId().equals(bankInfo.getId())) {
                                    bankInfo.setSelected(false);
                                }
                            }
                            List<BankAdapter.BankInfo> list = new ArrayList<BankAdapter.BankInfo>();
                            for (BankAdapter.BankInfo ele : items) {
                                list.add(BankAdapter.BankInfo.createBankInfo(ele));
                            }
                            bankAdapter.clear();
                            bankAdapter.addItems(list);
                        } else {
                            for (BankAdapter.BankInfo ele : items) {
                                if (ele.getId().equals(bankInfo.getId())) {
                                    bankInfo.setSelected(true);
                                }
                            }
                            List<BankAdapter.BankInfo> list = new ArrayList<BankAdapter.BankInfo>();
                            for (BankAdapter.BankInfo ele : items) {
                                list.add(BankAdapter.BankInfo.createBankInfo(ele));
                            }
                            bankAdapter.clear();
                            bankAdapter.addItems(list);
                        }
                    }
                }
            }
        });

        //添加银行
        if (bankCodes.size() > 0) {
            bankCodes.clear();
        }
        List<BankAdapter.BankInfo> bankInfos = new ArrayList<BankAdapter.BankInfo>();
        // selectedBankIdsMap holds id to name, and a non-empty name means the bank was chosen at
        // the last confirm; this restores the marks, "我的银行" included.
        if(Strings.isNullOrEmpty(selectedBankIdsMap.get(-1))) {
            bankInfos.add(new BankAdapter.BankInfo(-1, "我的银行", false));
        } else {
            bankInfos.add(new BankAdapter.BankInfo(-1, "我的银行", true));
        }
        // Two entries with id -2 follow the -1 entry and come before the real banks.
        bankInfos.add(new BankAdapter.BankInfo(-2));
        bankInfos.add(new BankAdapter.BankInfo(-2));
        for (FilterCityAndBankListInfo.BankAllBean info : bankAllList) {
            bankCodes.add(info.getId());
            BankAdapter.BankInfo bankInfo = new BankAdapter.BankInfo();
            bankInfo.setId(info.getId());
            // Uses the short name when there is one, and the full name otherwise.
            bankInfo.setName(Strings.isNullOrEmpty(info.getName_short()) ? info.getName() : info.getName_short());
            if(Strings.isNullOrEmpty(selectedBankIdsMap.get(bankInfo.getId()))) {
                bankInfo.setSelected(false);
            } else {
                bankInfo.setSelected(true);
            }
            bankInfos.add(bankInfo);
        }

        bankAdapter.clear();
        bankAdapter.addItems(bankInfos);

        TextView tv_confirm = (TextView) popupWindow_view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district and banks chosen in the drawer become the shared filter only here;
                // closing the drawer any other way keeps the old filter.
                ClientConstant.BUSINESS_CIRCLE_ID = selectedBusinessDistrictId;
                ClientConstant.BANK_IDS.clear();
                // The map first takes the adapter's marks: marked banks are added under their id,
                // unmarked ones removed.
                for (BankAdapter.BankInfo bankInfo : bankAdapter.getItems()) {
                    if (bankInfo.isSelected()) {
                        selectedBankIdsMap.put(bankInfo.getId(), bankInfo.getName());
                    } else {
                        selectedBankIdsMap.remove(bankInfo.getId());
                    }
                }
                Iterator<Map.Entry<Integer, String>> iterator = selectedBankIdsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> integerStringEntry = iterator.next();
                    Integer key = integerStringEntry.getKey();
                    // Ids this city no longer lists are removed, except -1, which stays but never
                    // enters BANK_IDS. E.g. map keys {-1, 5, 9} and bankCodes [5, 7] leave keys
                    // {-1, 5} and BANK_IDS [5].
                    if (!bankCodes.contains(key)) {
                        if(key != -1) {
                            iterator.remove();
                        }
                    } else {
                        ClientConstant.BANK_IDS.add(key);
                        //记录用户点击的银行
                        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_FILTER_BANK, key.toString());
                    }
                }
                // Dismissing fires onDismiss, which refreshes the current page after every page
                // was reloaded here.
                reloadFragmentData();
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        });

        //设置筛选界面的宽度
        mPopupWindow = new PopupWindow(popupWindow_view, width - DensityUtil.dp2px(34f), ViewGroup.LayoutParams.MATCH_PARENT);
        //设置为true，点击PopuptWindow以外部分，PopuptWindow会消失
        mPopupWindow.setFocusable(true);
        //这个设置为了点击popuptWindow以外部分取消弹窗布局
        mPopupWindow.setBackgroundDrawable(new PaintDrawable(android.graphics.Color.TRANSPARENT));
        //设置进入和退出动画
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Together with the focus and background set above, this lets a tap outside close the
        // drawer.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close, confirmed or not: undims the screen, scrolls the drawer
                // back to the top, refreshes the current page and allows the next open.
                backgroundAlpha(1f);
                //恢复popuptWindow的到最初始的布局
                sv_right_drawer.scrollTo(0, 0);
                search();
                isExtend = false;
            }
        });

    }

    private void getPopupWindowInstance() {
        // Any drawer still held is dismissed and dropped before a new one is built from the latest
        // lists.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            initPopuptWindow();
        } else {
            initPopuptWindow();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the whole activity window's alpha: 0.4 while the drawer is open, 1 when it
        // closes.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 获取活动分类数据并生成tab
     */
    public void getTabRefreshView() {
        Log.e(TAG, "getTabRefreshView: " );
        // Every path of the callback below hides the loading view again.
        showLoading();
        WebServiceManage.self().getBankCardInterface().getActCategoryList()
                .setCallback(new WBaseCallBack<ActCategoryListResponse>() {
                    @Override
                    public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String errorMsg, ActCategoryListResponse actCategoryListResponse) {
                        // Returns early after checkErrorCode fails, leaving both the content and
                        // error layouts as they were.
                        if (!PreferentialActivity.this.checkErrorCode(reLogin, errorCode, errorMsg)) {
                            hideLoading();
                            return;
                        }

                        if (isSuccess && actCategoryListResponse != null) {
                            ActCategoryInfo actCategoryInfo = actCategoryListResponse.getData();
                            if (actCategoryInfo != null) {
                                //设置非网络错误时布局
                                et_search.setFocusable(true);
                                et_search.setCursorVisible(true);
                                et_search.setFocusableInTouchMode(true);
                                ll_preferential.setVisibility(View.VISIBLE);
                                ll_net_error.setVisibility(View.GONE);
                                List<ActCategoryInfo.ActCategoryBean> actCategoryLists = actCategoryInfo.getAct_category();
                                if (actCategoryLists != null) {
                                    //获取tab
                                    tabs = actCategoryLists;tabs.add(0, new ActCategoryInfo.ActCategoryBean(-1, "全部"));
                                    // Tabs and pages are built on the UI thread, and each fragment
                                    // is added before its tab so that index matches index.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //获取fragment
                                            for(int i=0;i<tabs.size();i++) {
                                                ActCategoryInfo.ActCategoryBean actCategory = tabs.get(i);
                                                mFragments.add(PreferentialContentFragment.newInstance(actCategory.getId()));
                                                TabLayout.Tab tab = tl_home_tab.newTab().setText(actCategory.getName());
                                                tl_home_tab.addTab(tab);
                                            }
                                            // Posted so the indicator is set after the tabs just
                                            // added have been handled on the UI queue.
                                            tl_home_tab.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewUtils.setIndicator(tl_home_tab, 15, 15);
                                                }
                                            });
                                            // The adapter is set after every fragment is in
                                            // mFragments, because getCount reads that list.
                                            vp_home_tab.setAdapter(mPagerAdapter);
                                            // The off-screen limit equals the page count, so the
                                            // pager keeps every page alive instead of destroying
                                            // far ones.
                                            vp_home_tab.setOffscreenPageLimit(mFragments.size());
                                        }
                                    });
                                }
                            }
                        } else {
                            //设置获取数据失败时页面效果
                            et_search.setCursorVisible(false);
                            et_search.setFocusable(false);
                            et_search.setFocusableInTouchMode(false);
                            ll_preferential.setVisibility(View.GONE);
                            ll_net_error.setVisibility(View.VISIBLE);
                        }
                        forceHideLoading();
                    }
                });
    }

    /**
     * Calls firstLoad on every page in tab order, so after a filter, keyword or city change no
     * page keeps results from the old settings.
     */
    private void reloadFragmentData() {
        for(PreferentialContentFragment fragment : mFragments) {
            fragment.firstLoad();
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Does nothing when no view has focus or the focused view has no window token.
        if(mContext.getCurrentFocus()!=null && mContext.getCurrentFocus().getWindowToken()!=null)
        {
            inputMethodManager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(),0);
        }
    }


    /**
     * With no token, the drawer closes and login opens. With a token, the server first checks it:
     * if the check fails, the drawer closes. If it passes, focused banks come from the server
     * while the preference flag is set, or from the JsonInfo cache otherwise, and loadBank applies
     * them.
     */
    private void checkLogin(final BankAdapter.BankInfo bankInfo) {
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            // The drawer is closed and dropped before login opens; the next tap on the filter
            // builds a new one.
            mPopupWindow.dismiss();
            mPopupWindow = null;
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else {
            showLoading();
            WebServiceManage.self().getLoginInterface().checkAccessToken()
                    .setCallback(new WBaseCallBack<BooleanResponse>() {
                        @Override
                        public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String errorMsg, BooleanResponse booleanResponse) {
                            if (!checkErrorCode(reLogin, errorCode, errorMsg)) {
                                mPopupWindow.dismiss();
                                mPopupWindow = null;
                                hideLoading();
                                return;
                            }
                            // Only a true answer counts; false or missing data ends with just
                            // hideLoading.
                            if (isSuccess && booleanResponse != null && Boolean.TRUE.equals(booleanResponse.getData())) {
                                // The flag defaults to true, so the first time the server list is
                                // fetched; after a successful fetch it is set false and later
                                // calls read the cache.
                                if (SharedPreferenceUtil.getSharedPreBoolean(mContext, "SHARED_PREFERENCES_RELOAD_ATTENTION_BANK", true)) {
                                    WebServiceManage.self().getBankCardInterface().getUserFocusedBankList(ClientConstant.CURRENT_USER_ID)
                                    .setCallback(new WBaseCallBack<UserFocusedBankListResponse>() {
                                        @Override
                                        public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String errorMsg, UserFocusedBankListResponse userFocusedBankListResponse) {
                                            if (isSuccess && userFocusedBankListResponse != null) {
                                                // Starts empty even when the response has no data,
                                                // so loadBank then only toggles the -1 entry.
                                                focusedBankIds = new ArrayList<>();
                                                if(userFocusedBankListResponse.getData() != null) {
                                                    userFocusedBanks = userFocusedBankListResponse.getData();
                                                    for(UserFocusedBank bank : userFocusedBanks) {
                                                        focusedBankIds.add(bank.getId());
                                                    }
                                                }
                                                loadBank(bankInfo);
                                                // The ids are cached under the current username,
                                                // which the else branch reads back.
                                                JsonInfo.saveBean(ClientConstant.CURRENT_USERNAME, JsonInfo.JsonType.ATTENTION_BANK_IDS, focusedBankIds);
                                                SharedPreferenceUtil.saveSharedPreBoolean(mContext,
                                                        "SHARED_PREFERENCES_RELOAD_ATTENTION_BANK", false);
                                            } else {
                                                mContext.showTip("获取关注银行失败，请稍后重试");
                                            }
                                        }
                                    });
                                } else {
                                    focusedBankIds = JsonInfo.getBean(ClientConstant.CURRENT_USERNAME, JsonInfo.JsonType.ATTENTION_BANK_IDS, new TypeToken<List<Integer>>(){}.getType());
                                    loadBank(bankInfo);
                                }
                            }
                            // Runs as soon as the token check answers, without waiting for the
                            // focused-bank request.
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Toggles the -1 entry and makes each focused bank follow it. E.g. focused ids [3, 8] with -1
     * off: turning it on selects 3 and 8, and turning it off unselects them. Banks that are not
     * focused keep their marks in both cases.
     */
    private void loadBank(BankAdapter.BankInfo bankInfo) {
        List<BankAdapter.BankInfo> items = bankAdapter.getItems();
        if (bankInfo.isSelected()) {
            for (BankAdapter.BankInfo ele : items) {
                if (ele.getId().equals(bankInfo.getId())) {
                    bankInfo.setSelected(false);
                }
                if (focusedBankIds != null && focusedBankIds.size() > 0) {
                    if (focusedBankIds.contains(ele.getId())) {
                        if (ele.isSelected()) {
                            ele.setSelected(false);
                        }
                    }
                }
            }
            // The grid is refilled with copies of the items so it shows the new marks.
            List<BankAdapter.BankInfo> list = new ArrayList<BankAdapter.BankInfo>();
            for (BankAdapter.BankInfo ele : items) {
                list.add(BankAdapter.BankInfo.createBankInfo(ele));
            }
            bankAdapter.clear();
            bankAdapter.addItems(list);
        } else {
            for (BankAdapter.BankInfo ele : items) {
                if (ele.getId().equals(bankInfo.getId())) {
                    bankInfo.setSelected(true);
                }
                if (focusedBankIds != null && focusedBankIds.size() > 0) {
                    if (focusedBankIds.contains(ele.getId())) {
                        if (!ele.isSelected()) {
                            ele.setSelected(true);
                        }
                    }
                }
            }
            List<BankAdapter.BankInfo> list = new ArrayList<BankAdapter.BankInfo>();
            for (BankAdapter.BankInfo ele : items) {
                list.add(BankAdapter.BankInfo.createBankInfo(ele));
            }
            bankAdapter.clear();
            bankAdapter.addItems(list);
        }
    }

    /**
     * Unlike setCityInfo, this always resets the keyword, bank and district filters and reloads,
     * even when the city did not change.
     */
    public void reloadCity() {
        ClientConstant.KEYWORDS = "";
        et_search.setText("");
        tv_city.setText(ClientConstant.CITY_NAME);
        // cityId follows ClientConstant.CITY_ID so that a later setCityInfo compares against this
        // city.
        cityId = ClientConstant.CITY_ID;
        selectedBankIdsMap.clear();
        selectedBusinessDistrictId = -1;
        ClientConstant.BANK_IDS.clear();
        ClientConstant.BUSINESS_CIRCLE_ID = -1;
        reloadFragmentData();
        if(tl_home_tab.getSelectedTabPosition() == 0) {
            search();
        } else {
            tl_home_tab.getTabAt(0).select();
        }
    }

    public void setCityInfo() {
        // The city label is updated on every return from city selection, even when nothing
        // reloads.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_city.setText(ClientConstant.CITY_NAME);
            }
        });
        // Reloads only for a real change, e.g. cityId 1 with CITY_ID 2 resets and reloads, while 2
        // and 2 does nothing. A null cityId never reloads.
        if (cityId != null && !cityId.equals(ClientConstant.CITY_ID)) {
            selectedBankIdsMap.clear();
            selectedBusinessDistrictId = -1;
            et_search.setText("");
            ClientConstant.KEYWORDS = "";
            cityId = ClientConstant.CITY_ID;
            ClientConstant.BANK_IDS.clear();
            ClientConstant.BUSINESS_CIRCLE_ID = -1;
            reloadFragmentData();
            if (tl_home_tab.getSelectedTabPosition() == 0) {
                search();
            } else {
                tl_home_tab.getTabAt(0).select();
            }
        }

    }

    /**
     * Serves pages by position from mFragments; FragmentPagerAdapter asks getItem only for
     * positions that have no fragment attached yet.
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
