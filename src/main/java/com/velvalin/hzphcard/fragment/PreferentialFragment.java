/*
 * Drives the offers tab of the home screen. getTabRefreshView loads activity categories from the
 * web service, puts a "全部" entry (id -1) at the front, and builds one PreferentialContentFragment
 * and one TabLayout tab for each category, with a ViewPager kept in step with the tabs. The search
 * box, the filter popup and city selection write their choices into static fields of
 * ClientConstant (KEYWORDS, BANK_IDS, BUSINESS_CIRCLE_ID). They then call firstLoad on every page
 * and either refresh the current page through search or select tab 0. The popup keeps its own
 * selection in selectedBusinessDistrictId and selectedBankIdsMap until confirm copies it out.
 * getTabRefreshView, called from initView, relies on mFragments and mPagerAdapter, which init
 * creates.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.acommon.util.ViewUtils;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.CitySelectActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.adapter.BankAdapter;
import com.velvalin.hzphcard.adapter.BusinessDistrictAdapter;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.BaseFragment;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.JsonInfo;
import com.velvalin.hzphcard.common.enum_model.KeyEnum;
import com.velvalin.hzphcard.common.util.BuriedInfoCollectionUtils;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.velvalin.hzphcard.common.view.BaseGridView;
import com.velvalin.hzphcard.common.view.PingFangSCMediumEditText;
import com.velvalin.hzphcard.custom_interface.FragmentInterface;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.ActCategoryInfo;
import com.velvalin.webservice.response.ActCategoryListResponse;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.DiscountBanner;
import com.velvalin.webservice.response.FilterCityAndBankListInfo;
import com.velvalin.webservice.response.FilterCityAndBankListResponse;
import com.velvalin.webservice.response.UserFocusedBank;
import com.velvalin.webservice.response.UserFocusedBankListResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页-优惠tab
 */

public class PreferentialFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PreferentialFragment";
    private TextView tv_reload, tv_city;
    private LinearLayout ll_net_error, ll_preferential,
            ll_city_select, ll_filter;
    private ImageView iv_clear_edit_text, iv_search;
    private PingFangSCMediumEditText et_search;
    private TabLayout tl_home_tab;
    private ViewPager vp_home_tab;
    private Banner banner_img;

    /**
     * True while the filter popup is showing. The filter callback sets it and onDismiss clears it,
     * so tapping the filter again while the popup is open does not open a second one.
     */
    private Boolean isExtend = false;

    private PopupWindow mPopupWindow;

    /**
     * Business district chosen in the popup, where -1 means the "全城" entry. It is copied to
     * ClientConstant.BUSINESS_CIRCLE_ID only on confirm, and every search, clear or city change
     * resets it to -1.
     */
    private int selectedBusinessDistrictId = -1;
    /**
     * Index of the selected tab, set in onTabSelected. search refreshes mFragments.get(position).
     */
    private int position = 0;
    /**
     * TabLayout selects the first tab added in getTabRefreshView by itself. This flag lets that
     * automatic selection pass without saving a PREFER_TAB record.
     */
    private boolean fristTime = true;

    private BusinessDistrictAdapter businessDistrictAdapter;
    private BankAdapter bankAdapter;
    /**
     * Ids of the banks in the last filter response, rebuilt in initPopuptWindow. On confirm, a
     * stored selection whose id is not listed here is dropped.
     */
    private List<Integer> bankCodes;
    /**
     * Maps bank id to name for the banks selected at the last confirm, and key -1 marks "我的银行". It
     * outlives each popup, so a rebuilt popup opens with the earlier choices marked.
     */
    private Map<Integer, String> selectedBankIdsMap;
    private InputMethodManager inputMethodManager;

    private List<UserFocusedBank> userFocusedBanks;
    /**
     * Ids of banks the logged-in user follows, taken from the server or from cached JSON in
     * checkLogin. loadBank switches these banks together with "我的银行".
     */
    private List<Integer> focusedBankIds;
    /**
     * City recorded by reloadCity or by a change seen in setCityInfo. While it is null,
     * setCityInfo only updates the label.
     */
    private Integer cityId;

    /**
     * Screen width in pixels, read once in init and used to size the filter popup.
     */
    private int width;

    /**
     * Categories from the server with "全部" prepended. Index i here is tab i and page
     * mFragments.get(i).
     */
    private List<ActCategoryInfo.ActCategoryBean> tabs;
    private List<String> imgUrls;
    private List<DiscountBanner> discountBanners;
    /**
     * One content page per tab, in tab order, and the pager adapter's only data source. search and
     * reloadFragmentData reach the pages through this list.
     */
    private List<PreferentialContentFragment> mFragments;
    private FragmentPagerAdapter mPagerAdapter;

    /**
     * Lists from the last filter response. initPopuptWindow iterates both, and the filter callback
     * opens the popup only when neither is null.
     */
    private List<FilterCityAndBankListInfo.BankAllBean> bankAllList;
    private List<FilterCityAndBankListInfo.ChildCityBean> childCityList;

    private FragmentInterface fragmentInterface;
    /**
     * The hosting activity, copied from mContext in init. getContext returns this field, so it
     * returns null before init runs.
     */
    private BaseActivity context;

    @Override
    public BaseActivity getContext() {
        return context;
    }

    public void setFragmentInterface(FragmentInterface fragmentInterface) {
        this.fragmentInterface = fragmentInterface;
    }

    /**
     * Creates the lists, maps and adapters the other methods share. It must run before initView,
     * whose getTabRefreshView call adds to mFragments and sets mPagerAdapter on the pager.
     */
    @Override
    protected void init() {
        context = mContext;
        bankCodes = new ArrayList<>();
        selectedBankIdsMap = new HashMap<>();
        businessDistrictAdapter = new BusinessDistrictAdapter(mContext);
        bankAdapter = new BankAdapter(mContext);

        // Used only by hideKeyboard.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        tabs = new ArrayList<>();
        imgUrls = new ArrayList<>();

        mFragments = new ArrayList<>();
        mPagerAdapter = new BaseFragmentPagerAdapter(mContext.getSupportFragmentManager());
        // Pages the fragment manager kept or brought back from an earlier view are not in
        // mFragments: they go, so the pager shows the list's pages, which refresh and reload reach.
        FragmentTransaction restored = mContext.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mContext.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferentialContentFragment) {
                restored.remove(fragment);
            }
        }
        restored.commit();

        width = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected int getContentRes() {
        return R.layout.fragment_preferential;
    }

    /**
     * Binds the views, starts the category fetch, and wires the tab, search text, IME action and
     * keyboard listeners. A search is submitted when the keyboard hides, not directly by the IME
     * action.
     */
    @Override
    protected void initView() {
        ll_preferential = (LinearLayout) findView(R.id.ll_preferential);
        tv_reload = (TextView) findView(R.id.tv_reload);
        ll_net_error = (LinearLayout) findView(R.id.ll_net_error);
        tv_city = (TextView) findView(R.id.tv_city);
        ll_city_select = (LinearLayout) findView(R.id.ll_city_select);
        iv_search = (ImageView) findView(R.id.iv_search);
        ll_filter = (LinearLayout) findView(R.id.ll_filter);
        et_search = (PingFangSCMediumEditText) findView(R.id.et_search);
        iv_clear_edit_text = (ImageView) findView(R.id.iv_clear_edit_text);
        tl_home_tab = (TabLayout) findView(R.id.tl_home_tab);
        vp_home_tab = (ViewPager) findView(R.id.vp_home_tab);

        // The fetch is asynchronous. The pager gets its adapter only in the callback, so
        // mFragments stays empty until the fetch succeeds.
        getTabRefreshView();

        //左右滑动，下面的Tab对应变化
        vp_home_tab.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_home_tab));
        //Tab切换，对应的左右滑动页面切换
        tl_home_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e(TAG, "onTabSelected: " + tab.getPosition());
                // After a swipe, TabLayoutOnPageChangeListener selects the matching tab, and this
                // line sets the pager to the page it already shows. After a tab tap, it moves the
                // pager without animation.
                vp_home_tab.setCurrentItem(tab.getPosition(), false);
                position = tab.getPosition();
                // The page's tag is appended to the PREFER_TAB key value to form the record saved
                // below.
                Integer mTag = mFragments.get(position).getmTag();
                if (fristTime) {
                    fristTime = false;
                } else {
                    BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.PREFER_TAB.getValue() + mTag);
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
                // Shows the search icon when the box is empty and the clear icon otherwise. It
                // moves the cursor to the end, so text put in by setText leaves the cursor after
                // the last character.
                if (Strings.isNullOrEmpty(et_search.getText().toString())) {
                    iv_search.setVisibility(View.VISIBLE);
                    iv_clear_edit_text.setVisibility(View.GONE);
                } else {
                    iv_search.setVisibility(View.GONE);
                    iv_clear_edit_text.setVisibility(View.VISIBLE);
                    et_search.setSelection(et_search.getText().length());
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only hides the keyboard. Because showKeyboard is true at that
                // point, the hide callback below then runs the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        tv_reload.setOnClickListener(this);
        iv_clear_edit_text.setOnClickListener(this);
        ll_filter.setOnClickListener(this);
        ll_city_select.setOnClickListener(this);
        // The activity reports keyboard show and hide. A show sets showKeyboard, so the next hide
        // is treated as a submitted search.
        mContext.setKeyboardListener(new BaseActivity.KeyboardListener() {
            @Override
            public void show() {
                showKeyboard = true;
            }

            @Override
            public void hide() {
                // On the first hide after a show, the trimmed text becomes the keyword. Bank and
                // district filters are cleared both in ClientConstant and in this fragment, every
                // page reloads, and the flag is cleared so later hides do nothing until the
                // keyboard shows again.
                if (showKeyboard) {
                    ClientConstant.KEYWORDS = et_search.getText().toString().trim();
                    ClientConstant.BANK_IDS.clear();
                    ClientConstant.BUSINESS_CIRCLE_ID = -1;
                    selectedBankIdsMap.clear();
                    selectedBusinessDistrictId = -1;
                    // Writes the trimmed keyword back, so " abc " in the box becomes "abc".
                    et_search.setText(ClientConstant.KEYWORDS);
                    BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.PREFER_SEARCH);
                    reloadFragmentData();
                    // On tab 0 the current page is refreshed. Otherwise tab 0 is selected, which
                    // moves the pager to the "全部" page, and that page was already told to
                    // firstLoad above.
                    if (tl_home_tab.getSelectedTabPosition() == 0) {
                        search();
                    } else tl_home_tab.getTabAt(0).select();
                    showKeyboard = false;
                }
            }
        });
    }

    /**
     * True between a keyboard show and the next hide. The hide listener and the clear button read
     * it.
     */
    private boolean showKeyboard = false;

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_edit_text:
                // While the keyboard is up, clearing the text and hiding the keyboard lets the
                // hide callback run the search with an empty keyword. Otherwise the same reset and
                // reload are done here directly.
                if (showKeyboard) {
                    et_search.setText("");
                    hideKeyboard();
                } else {
                    et_search.setText("");
                    ClientConstant.KEYWORDS = "";
                    ClientConstant.BANK_IDS.clear();
                    ClientConstant.BUSINESS_CIRCLE_ID = -1;
                    selectedBankIdsMap.clear();
                    selectedBusinessDistrictId = -1;
                    BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.PREFER_SEARCH);
                    reloadFragmentData();
                    if (tl_home_tab.getSelectedTabPosition() == 0) {
                        search();
                    } else tl_home_tab.getTabAt(0).select();
                }
                break;
            case R.id.tv_reload:
                // Refetches the categories after the error view was shown.
                getTabRefreshView();
                break;
            case R.id.ll_city_select:
                Intent intent = new Intent(mContext, CitySelectActivity.class);
                // REQUEST_SELECT_CITY is matched in onActivityResult. The chosen city is read from
                // ClientConstant, not from the result intent.
                startActivityForResult(intent, ClientConstant.REQUEST_SELECT_CITY);
                break;
            case R.id.ll_filter:
                // Fetches the districts and banks for the current city each time the filter is
                // tapped, so the popup always reflects the latest server lists.
                WebServiceManage.self().getBankCardInterface().getFilterCityAndBankList(ClientConstant.CITY_ID).setCallback(new WBaseCallBack<FilterCityAndBankListResponse>() {
                    @Override
                    public void callback(boolean isSuc, boolean reLogin, Integer apiReturnCode, String message, FilterCityAndBankListResponse mo) {
                        // When checkErrorCode returns false, the callback stops without showing
                        // the failure tip.
                        if (!checkErrorCode(reLogin, apiReturnCode, message)) return;
                        if (isSuc && mo != null) {
                            FilterCityAndBankListInfo data = mo.getData();
                            if (data != null) {
                                bankAllList = data.getBank_all();
                                childCityList = data.getChild_city();
                                if (bankAllList != null && childCityList != null) {
                                    if (!isExtend) {
                                        getPopupWindowInstance();
                                        mPopupWindow.showAtLocation(ll_filter, Gravity.RIGHT, 0, 500);
                                        isExtend = true;
                                        // Dims the activity window to 40% opacity while the popup
                                        // is open. onDismiss restores it to 1.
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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: ");
        if (requestCode == ClientConstant.REQUEST_SELECT_CITY) {
            setCityInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 搜索操作
     */
    private void search() {
        Log.e(TAG, "search");
        mFragments.get(position).refresh();
    }

    /**
     * 初始化弹出框
     */
    private void initPopuptWindow() {
        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.pop_filter, null);
        BaseGridView gridViewBusinessDistrict = (BaseGridView) mContentView.findViewById(R.id.gv_business_district);
        BaseGridView gridView = (BaseGridView) mContentView.findViewById(R.id.gv_bank);
        final ScrollView scrollViewRightDrawer = (ScrollView) mContentView.findViewById(R.id.sv_right_drawer);

        gridViewBusinessDistrict.setAdapter(businessDistrictAdapter);
        gridViewBusinessDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinessDistrictAdapter.BusinessDistrict item = businessDistrictAdapter.getItem(position);
                // Tapping the district already selected does nothing, so the district choice stays
                // single and never empty.
                if (item.isSelected()) {
                    return;
                }
                List<BusinessDistrictAdapter.BusinessDistrict> businessDistricts = businessDistrictAdapter.getItems();
                for (BusinessDistrictAdapter.BusinessDistrict businessDistrict : businessDistricts) {
                    if (item.getId().equals(businessDistrict.getId())) {
                        businessDistrict.setSelected(true);
                    } else {
                        businessDistrict.setSelected(false);
                    }
                }

                // Refills the adapter with copies made by createBusinessDistrict instead of the
                // updated objects themselves.
                List<BusinessDistrictAdapter.BusinessDistrict> temp = new ArrayList<>();
                for (BusinessDistrictAdapter.BusinessDistrict businessDistrict : businessDistricts) {
                    temp.add(BusinessDistrictAdapter.BusinessDistrict.createBusinessDistrict(businessDistrict));
                }

                businessDistrictAdapter.clear();
                businessDistrictAdapter.addItems(temp);
                // This becomes BUSINESS_CIRCLE_ID only when confirm is pressed.
                selectedBusinessDistrictId = item.getId();
            }
        });
        // The list is "全城" (id -1) followed by the child cities in server order. If the stored id
        // is absent from the new list, for example 12 after the districts changed, no entry is
        // marked selected.
        businessDistrictAdapter.clear();
        if (selectedBusinessDistrictId == -1) {
            businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(-1, "全城", true));
        } else {
            businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(-1, "全城", false));
        }
        for (FilterCityAndBankListInfo.ChildCityBean child : childCityList) {
            if (selectedBusinessDistrictId == child.getId()) {
                businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(child.getId(), child.getName(), true));
            } else {
                businessDistrictAdapter.addItem(new BusinessDistrictAdapter.BusinessDistrict(child.getId(), child.getName(), false));
            }
        }
        businessDistrictAdapter.notifyDataSetChanged();
        gridView.setAdapter(bankAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankAdapter.BankInfo item = bankAdapter.getItem(position);
                if (item != null) {
                    // Entries with id -2 are placeholders and ignore taps. "我的银行" (id -1) needs a
                    // login check. Any other bank toggles its own selection.
                    if (item.getId() == -2) {
                        return;
                    } else if (item.getId() == -1) {
                        checkLogin(item);
                    } else {
                        List<BankAdapter.BankInfo> bankInfos = bankAdapter.getItems();
                        // In both branches the loop matches only the tapped item's own id, so the
                        // net effect is flipping that item. The adapter is then refilled with
                        // copies.
                        if (item.isSelected()) {
                            for (BankAdapter.BankInfo bankInfo : bankInfos) {
                                if (bankInfo.getId().equals(item.getId())) {
                                    item.setSelected(false);
                                }
                            }
                            List<BankAdapter.BankInfo> temp = new ArrayList<>();
                            for (BankAdapter.BankInfo bankInfo : bankInfos) {
                                temp.add(BankAdapter.BankInfo.createBankInfo(bankInfo));
                            }
                            bankAdapter.clear();
                            bankAdapter.addItems(temp);
                        } else {
                            for (BankAdapter.BankInfo bankInfo : bankInfos) {
                                if (bankInfo.getId().equals(item.getId())) {
                                    item.setSelected(true);
                                }
                            }
                            List<BankAdapter.BankInfo> temp = new ArrayList<>();
                            for (BankAdapter.BankInfo bankInfo : bankInfos) {
                                temp.add(BankAdapter.BankInfo.createBankInfo(bankInfo));
                            }
                            bankAdapter.clear();
                            bankAdapter.addItems(temp);
                        }
                    }
                }
            }
        });
        // bankCodes is rebuilt from this response, so confirm checks selections against the
        // current bank list.
        if (bankCodes.size() > 0)
            bankCodes.clear();
        // "我的银行" and two placeholders come first, so the server banks start at adapter index 3.
        List<BankAdapter.BankInfo> bankNames = new ArrayList<>();
        if (Strings.isNullOrEmpty(selectedBankIdsMap.get(-1))) {
            bankNames.add(new BankAdapter.BankInfo(-1, "我的银行", false));
        } else {
            bankNames.add(new BankAdapter.BankInfo(-1, "我的银行", true));
        }
        bankNames.add(new BankAdapter.BankInfo(-2));
        bankNames.add(new BankAdapter.BankInfo(-2));

        for (FilterCityAndBankListInfo.BankAllBean bankInfo : bankAllList) {
            bankCodes.add(bankInfo.getId());
            BankAdapter.BankInfo tempBankInfo = new BankAdapter.BankInfo();
            tempBankInfo.setId(bankInfo.getId());
            // Uses the short name, falling back to the full name when the short one is null or
            // empty.
            tempBankInfo.setName(Strings.isNullOrEmpty(bankInfo.getName_short()) ? bankInfo.getName() : bankInfo.getName_short());
            // A bank is marked selected when selectedBankIdsMap holds a non-empty name for its id.
            if (Strings.isNullOrEmpty(selectedBankIdsMap.get(tempBankInfo.getId()))) {
                tempBankInfo.setSelected(false);
            } else {
                tempBankInfo.setSelected(true);
            }
            bankNames.add(tempBankInfo);
        }

        bankAdapter.clear();
        bankAdapter.addItems(bankNames);

        TextView tvConfirm = (TextView) mContentView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the district, then syncs selectedBankIdsMap with the adapter's flags.
                // Listed ids go to BANK_IDS and are recorded, unlisted ids are removed, and -1
                // stays. For example, map {-1, 5, 9} with bankCodes [5, 7] gives BANK_IDS [5] and
                // map {-1, 5}, so "我的银行" reopens selected but never enters BANK_IDS.
                ClientConstant.BUSINESS_CIRCLE_ID = selectedBusinessDistrictId;
                ClientConstant.BANK_IDS.clear();
                List<BankAdapter.BankInfo> bankInfoList = bankAdapter.getItems();
                for (BankAdapter.BankInfo bi : bankInfoList) {
                    if (bi.isSelected()) {
                        selectedBankIdsMap.put(bi.getId(), bi.getName());
                    } else {
                        selectedBankIdsMap.remove(bi.getId());
                    }
                }
                Iterator<Map.Entry<Integer, String>> iterator = selectedBankIdsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> item = iterator.next();
                    Integer bankId = item.getKey();
                    if (bankCodes.contains(bankId)) {
                        ClientConstant.BANK_IDS.add(bankId);
                        BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.PREFER_FILTER_BANK.getValue() + bankId);
                    } else {
                        if (bankId != -1) {
                            iterator.remove();
                        }
                    }
                }
                // Reloads every page, then dismisses. The dismiss listener refreshes the current
                // page, and setting the field to null makes the next filter tap build a fresh
                // popup.
                reloadFragmentData();
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        });

        // Width is the screen width minus 34dp; the height matches the parent.
        mPopupWindow = new PopupWindow(mContentView, width - DensityUtil.dp2px(34f), ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus a background drawable and outside-touchable let the back key or a touch
        // outside close the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                scrollViewRightDrawer.scrollTo(0, 0);
                search();
                isExtend = false;
            }
        });
    }

    /**
     * Both branches build a new popup. An existing one is dismissed first, which also runs its
     * dismiss listener.
     */
    private void getPopupWindowInstance() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            initPopuptWindow();
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Sets the alpha of the whole activity window, where 0.4 dims it behind the popup and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Shows loading and fetches the categories. On success it enables the search box, shows the
     * content and, on the UI thread, adds one page and one tab per category before attaching the
     * adapter. On failure it disables the search box and shows the error view with the reload
     * button.
     */
    public void getTabRefreshView() {
        Log.e(TAG, "getTabRefreshView: ");
        showLoading();

        WebServiceManage.self().getBankCardInterface().getActCategoryList().setCallback(new WBaseCallBack<ActCategoryListResponse>() {
            @Override
            public void callback(boolean isSuc, boolean reLogin, Integer apiReturnCode, String message, ActCategoryListResponse mo) {
                // On an error code only the loading indicator is hidden, and the views keep their
                // current state.
                if (!checkErrorCode(reLogin, apiReturnCode, message)) {
                    hideLoading();
                    return;
                }
                if (isSuc && mo != null) {
                    ActCategoryInfo data = mo.getData();
                    if (data != null) {
                        et_search.setFocusable(true);
                        et_search.setCursorVisible(true);
                        et_search.setFocusableInTouchMode(true);
                        ll_preferential.setVisibility(View.VISIBLE);
                        ll_net_error.setVisibility(View.GONE);

                        final List<ActCategoryInfo.ActCategoryBean> act_category = data.getAct_category();
                        if (act_category != null) {
                            tabs = act_category;
                            // Prepends to the list taken from the response, so tab 0 and
                            // mFragments.get(0) are always "全部" with id -1.
                            tabs.add(0, new ActCategoryInfo.ActCategoryBean(-1, "全部"));
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < tabs.size(); i++) {
                                        ActCategoryInfo.ActCategoryBean tabItem = tabs.get(i);
                                        // Each page is added before its tab, because adding the
                                        // first tab fires onTabSelected, which reads
                                        // mFragments.get(0).
                                        mFragments.add(PreferentialContentFragment.newInstance(tabItem.getId()));
                                        TabLayout.Tab tab = tl_home_tab.newTab().setText(tabItem.getName());
                                        tl_home_tab.addTab(tab);
                                    }
                                    // Posted so the indicator is set after the tabs just added
                                    // have been handled by the view.
                                    tl_home_tab.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewUtils.setIndicator(tl_home_tab, 15, 15);
                                        }
                                    });
                                    vp_home_tab.setAdapter(mPagerAdapter);
                                    // A limit equal to the page count keeps every page alive
                                    // instead of letting the pager destroy distant ones.
                                    vp_home_tab.setOffscreenPageLimit(mFragments.size());
                                }
                            });
                        }
                    }
                } else {
                    et_search.setCursorVisible(false);
                    et_search.setFocusable(false);
                    et_search.setFocusableInTouchMode(false);
                    ll_preferential.setVisibility(View.GONE);
                    ll_net_error.setVisibility(View.VISIBLE);
                }
                // Runs after both the success and failure paths. The error-code path above returns
                // earlier with hideLoading.
                forceHideLoading();
            }
        });
    }

    /**
     * Calls firstLoad on every page in tab order. Before the categories load, the list is empty
     * and nothing happens.
     */
    private void reloadFragmentData() {
        for (PreferentialContentFragment fragment : mFragments) {
            fragment.firstLoad();
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token, and does nothing when no
     * view has focus.
     */
    private void hideKeyboard() {
        if (mContext.getCurrentFocus() != null && mContext.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 检测是否已登录
     */
    private void checkLogin(final BankAdapter.BankInfo bankInfo) {
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else {
            showLoading();
            WebServiceManage.self().getLoginInterface().checkAccessToken().setCallback(new WBaseCallBack<BooleanResponse>() {
                @Override
                public void callback(boolean isSuc, boolean reLogin, Integer rspCode, String msg, BooleanResponse mo) {
                    if (!checkErrorCode(reLogin, rspCode, msg)) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                        hideLoading();
                        return;
                    }

                    if (isSuc && mo != null && Boolean.TRUE.equals(mo.getData())) {
                        // The preference defaults to true, so the first check fetches from the
                        // server. After a successful fetch it is set to false, and later calls
                        // read the cached list until it becomes true again.
                        Boolean reloadAttentionBank = SharedPreferenceUtil.getSharedPreBoolean(mContext, "SHARED_PREFERENCES_RELOAD_ATTENTION_BANK", true);
                        if (reloadAttentionBank) {
                            WebServiceManage.self().getBankCardInterface().getUserFocusedBankList(ClientConstant.CURRENT_USER_ID).setCallback(new WBaseCallBack<UserFocusedBankListResponse>() {
                                @Override
                                public void callback(boolean isSuc, boolean reLogin, Integer apiReturnCode, String message, UserFocusedBankListResponse mo) {
                                    if (isSuc && mo != null) {
                                        focusedBankIds = new ArrayList<>();
                                        if (mo.getData() != null) {
                                            userFocusedBanks = mo.getData();
                                            for (UserFocusedBank userFocusedBank : userFocusedBanks) {
                                                focusedBankIds.add(userFocusedBank.getId());
                                            }
                                        }
                                        loadBank(bankInfo);
                                        // Caches the ids under the current username for later
                                        // calls that skip the network.
                                        JsonInfo.saveBean(ClientConstant.CURRENT_USERNAME, JsonInfo.JsonType.ATTENTION_BANK_IDS, focusedBankIds);
                                        SharedPreferenceUtil.saveSharedPreBoolean(mContext, "SHARED_PREFERENCES_RELOAD_ATTENTION_BANK", false);
                                    } else {
                                        mContext.showTip("获取关注银行失败，请稍后重试");
                                    }
                                }
                            });
                        } else {
                            focusedBankIds = JsonInfo.getBean(ClientConstant.CURRENT_USERNAME, JsonInfo.JsonType.ATTENTION_BANK_IDS, new TypeToken<List<Integer>>() {
                            }.getType());
                            loadBank(bankInfo);
                        }
                    }
                    hideLoading();
                }
            });
        }
    }

    /**
     * 加载关注的银行（如果用户有）
     */
    private void loadBank(BankAdapter.BankInfo bankInfo) {
        List<BankAdapter.BankInfo> bankInfos = bankAdapter.getItems();
        if (bankInfo.isSelected()) {
            for (BankAdapter.BankInfo item : bankInfos) {
                if (item.getId().equals(bankInfo.getId())) {
                    bankInfo.setSelected(false);
                }
                if (focusedBankIds != null && focusedBankIds.size() > 0 && focusedBankIds.contains(item.getId())) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                    }
                }
            }
            List<BankAdapter.BankInfo> temp = new ArrayList<>();
            for (BankAdapter.BankInfo item : bankInfos) {
                temp.add(BankAdapter.BankInfo.createBankInfo(item));
            }
            bankAdapter.clear();
            bankAdapter.addItems(temp);
        } else {
            for (BankAdapter.BankInfo item : bankInfos) {
                if (item.getId().equals(bankInfo.getId())) {
                    bankInfo.setSelected(true);
                }
                if (focusedBankIds != null && focusedBankIds.size() > 0 && focusedBankIds.contains(item.getId())) {
                    if (!item.isSelected()) {
                        item.setSelected(true);
                    }
                }
            }
            List<BankAdapter.BankInfo> temp = new ArrayList<>();
            for (BankAdapter.BankInfo item : bankInfos) {
                temp.add(BankAdapter.BankInfo.createBankInfo(item));
            }
            bankAdapter.clear();
            bankAdapter.addItems(temp);
        }
    }

    /**
     * 切换城市时重置搜索关键字和筛选条件，并重新加载数据
     */
    public void reloadCity() {
        ClientConstant.KEYWORDS = "";
        et_search.setText("");
        tv_city.setText(ClientConstant.CITY_NAME);
        cityId = ClientConstant.CITY_ID;
        selectedBankIdsMap.clear();
        selectedBusinessDistrictId = -1;
        ClientConstant.BANK_IDS.clear();
        ClientConstant.BUSINESS_CIRCLE_ID = -1;
        reloadFragmentData();
        if (tl_home_tab.getSelectedTabPosition() == 0) {
            search();
        } else tl_home_tab.getTabAt(0).select();
    }

    /**
     * 处理切换城市之后的信息显示和变化。fragment 的数据
     */
    public void setCityInfo() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_city.setText(ClientConstant.CITY_NAME);
            }
        });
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
            } else tl_home_tab.getTabAt(0).select();
        }
    }

    /**
     * Loads a banner image through ImageLoadUtil with a gray drawable as the placeholder. The path
     * must be a String, or the cast fails.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoadUtil.loadImageSU((String) path, imageView, R.drawable.bg_btn_solid_gray);
        }
    }

    /**
     * Reads mFragments live, so the count and pages follow the list. FragmentPagerAdapter calls
     * getItem only for positions with no fragment already attached.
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
