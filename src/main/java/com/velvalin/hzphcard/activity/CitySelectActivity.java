/*
 * Lets the user choose the current city from several sources and makes each choice global: an
 * alphabetical list with a side letter index, a prefix search over cached cities, grids of hot and
 * recent cities, and a city found by device location. Every pick writes ClientConstant.CITY_ID and
 * CITY_NAME, records the city in the HistoryCity table and finishes the screen. loadData reads the
 * three newest history rows. It then either fetches the city list from the server and caches it in
 * the CityInfo table, or rebuilds the same lists from that cache. cityInfos and hotCityAdapter are
 * shared by both paths. Locating starts one second after initView, and onPause cancels it or
 * detaches its listener when the screen is finishing.
 */
package com.velvalin.hzphcard.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.CheckPermissionsUtil;
import com.velvalin.acommon.util.DateUtil;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.adapter.CityInfoAdapter;
import com.velvalin.hzphcard.adapter.DbCityInfoAdapter;
import com.velvalin.hzphcard.adapter.HotCityAdapter;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.AmapLocationUtil;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.DialogUtil;
import com.velvalin.hzphcard.common.view.BaseGridView;
import com.velvalin.hzphcard.common.view.SideIndexBar;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.CityListInfo;
import com.velvalin.webservice.response.CityListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CitySelectActivity extends BaseActivity {

    private static final String TAG = "CitySelectActivity";
    /**
     * Set only by a server response that carries data; both lists must be non-null before the
     * cache is replaced.
     */
    private List<CityListInfo.CityAllBean> cityAll;
    private List<CityListInfo.CityHotBean> cityHot;
    private CityInfoAdapter cityInfoAdapter;
    private DbCityInfoAdapter dbCityInfoAdapter;
    private HotCityAdapter hotCityAdapter;
    /**
     * Reuses the hot-city adapter type for the recent cities, which loadData caps at three rows.
     */
    private HotCityAdapter historyCityAdapter;
    /**
     * Rows of the latest search query, as returned by the database helper.
     */
    private List<CityInfo> cityInfoList;
    /**
     * Backing list of the alphabetical list. loadData clears it, then either the server callback
     * or getDbCityInfo fills it, so a repeated loadData does not duplicate cities.
     */
    private List<CityInfoAdapter.CityInfo> cityInfos;
    private TextView tv_location_city;
    private BaseGridView gv_hot_city;
    private LinearLayout ll_history;
    private BaseGridView gv_history_city;
    private LinearLayout ll_location_city;

    @ViewInject(R.id.ll_no_found_city)
    private LinearLayout ll_no_found_city;
    @ViewInject(R.id.lv_search_result)
    private ListView lv_search_result;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.iv_clear_edit_text)
    private ImageView iv_clear_edit_text;

    @ViewInject(R.id.lv_city_info)
    private ListView lv_city_info;
    @ViewInject(R.id.rl_city_list)
    private RelativeLayout rl_city_list;

    @ViewInject(R.id.sib_index)
    private SideIndexBar sib_index;
    private TextView tv_reload_loaction;
    private TextView tv_loaction;
    private RelativeLayout rl_loaction;


    /**
     * Taken from the MARK_SHOW_DIALOG extra, default false. When true, the delayed task shows the
     * location dialog instead of starting to locate.
     */
    private boolean showDialog;

    /** The delayed start of locating, and the listener of a fix still awaited (null once it came). */
    private Runnable locating;
    private AMapLocationListener locationListener;

    @Override
    protected void init() {
        setContent(R.layout.activity_city_select);
        cityInfos = new ArrayList<>();
        dbCityInfoAdapter = new DbCityInfoAdapter(mContext);
        hotCityAdapter = new HotCityAdapter(mContext);
        historyCityAdapter = new HotCityAdapter(mContext);
        // Starts with no cities; updateCityList fills it later from the server or the cache.
        cityInfoAdapter = new CityInfoAdapter(null);
        showDialog = getIntent().getBooleanExtra("MARK_SHOW_DIALOG", false);
    }

    @Override
    protected void initView() {
        // Fills every @ViewInject field, so it must run before any of them is touched below.
        x.view().inject(mContext);
        setTitle("");
        // Leaving by the toolbar goes through setDefaultCity, so a city is set even when the user
        // picks none.
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultCity();
            }
        });
        // Hides the letter index while the keyboard is up and restores it when the keyboard
        // closes.
        setKeyboardListener(new KeyboardListener() {
            @Override
            public void show() {
                sib_index.setVisibility(View.GONE);
            }

            @Override
            public void hide() {
                sib_index.setVisibility(View.VISIBLE);
            }
        });


        lv_city_info.setAdapter(cityInfoAdapter);
        lv_city_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                CityInfoAdapter.CityInfo cityInfo = (CityInfoAdapter.CityInfo) cityInfoAdapter.getItem(position - 1);
                if (cityInfo != null) {
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_CITY_SELECT);
                    // The globals are set before saveHistoryCity because that method reads
                    // ClientConstant.CITY_ID and CITY_NAME to build the history row.
                    ClientConstant.CITY_ID = cityInfo.getId();
                    ClientConstant.CITY_NAME = cityInfo.getName();
                    saveHistoryCity();
                    showTip("城市修改成功");
                    finish();

                }
            }
        });
        lv_search_result.setAdapter(dbCityInfoAdapter);
        lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search list has no header, so the clicked position indexes the adapter
                // directly.
                CityInfo cityInfo = dbCityInfoAdapter.getItem(position);
                if (cityInfo != null) {
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_CITY_SELECT);
                    // Cached rows keep the server city id in cityCode.
                    ClientConstant.CITY_ID = cityInfo.getCityCode();
                    ClientConstant.CITY_NAME = cityInfo.getCityName();
                    saveHistoryCity();
                    showTip("城市修改成功");
                    finish();
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = et_search.getText().toString();
                // Empty text hides the search result and not-found views and brings the full list
                // back.
                if (Strings.isNullOrEmpty(str)) {
                    iv_clear_edit_text.setVisibility(View.GONE);
                    lv_search_result.setVisibility(View.GONE);
                    ll_no_found_city.setVisibility(View.GONE);
                    rl_city_list.setVisibility(View.VISIBLE);

                } else {
                    iv_clear_edit_text.setVisibility(View.VISIBLE);
                    rl_city_list.setVisibility(View.GONE);
                    // Trimming comes after the emptiness check. A text of only spaces therefore
                    // reaches search as an empty keyword, whose LIKE pattern matches every cached
                    // city.
                    str = str.trim();
                    search(str);
                }
            }
        });
        iv_clear_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then restores the full list.
                et_search.setText("");
            }
        });
        // One header holds the location row, the recent cities and the hot cities. Once added to
        // lv_city_info, it takes list position 0.
        LinearLayout header = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_header_hot_city, null);
        gv_hot_city = (BaseGridView) header.findViewById(R.id.gv_hot_city);
        ll_history = (LinearLayout) header.findViewById(R.id.ll_history);
        gv_history_city = (BaseGridView) header.findViewById(R.id.gv_history_city);
        ll_location_city = (LinearLayout) header.findViewById(R.id.ll_location_city);
        tv_location_city = (TextView) header.findViewById(R.id.tv_location_city);
        tv_reload_loaction = (TextView) header.findViewById(R.id.tv_reload_loaction);
        tv_loaction = (TextView) header.findViewById(R.id.tv_loaction);
        rl_loaction = (RelativeLayout) header.findViewById(R.id.rl_loaction);


        gv_hot_city.setAdapter(hotCityAdapter);
        gv_history_city.setAdapter(historyCityAdapter);
        gv_history_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recent and hot grids set the globals from the grid item's id and name, the same
                // way the list click does.
                HotCityAdapter.HotCity cityInfo = historyCityAdapter.getItem(position);
                if (cityInfo != null) {
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_CITY_SELECT);
                    ClientConstant.CITY_ID = cityInfo.getId();
                    ClientConstant.CITY_NAME = cityInfo.getName();
                    saveHistoryCity();
                    showTip("城市修改成功");
                    finish();

                }
            }
        });
        gv_hot_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotCityAdapter.HotCity cityInfo = hotCityAdapter.getItem(position);
                if (cityInfo != null) {
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_CITY_SELECT);
                    ClientConstant.CITY_ID = cityInfo.getId();
                    ClientConstant.CITY_NAME = cityInfo.getName();
                    saveHistoryCity();
                    showTip("城市修改成功");
                    finish();

                }
            }
        });
        tv_reload_loaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadingLocation();
            }
        });
        lv_city_info.addHeaderView(header);
        sib_index.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the first cached city whose section letter is the touched letter; -1
                // means no city starts with it.
                int position = cityInfoAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // the list's positions count the header too
                    lv_city_info.setSelection(position + lv_city_info.getHeaderViewsCount());
                }

            }
        });
        // Keeping the runnable in locating lets onPause cancel it if the screen closes within the
        // 1000 ms delay.
        x.task().postDelayed(locating = new Runnable() {
            @Override
            public void run() {
                // With the dialog flag, no location is attempted: the header shows the failure
                // state. The dialog's first button keeps that state, and its second opens the
                // app's permission settings.
                if (showDialog) {
                    loadLocationFail();
                    DialogUtil dialog = new DialogUtil(mContext);
                    dialog.loactionDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadLocationFail();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckPermissionsUtil.skipPermissionsSettings(mContext);
                        }
                    });
                    dialog.show();
                } else {
                    startLoadingLocation();
                }
            }
        }, 1000);
    }

    @Override
    protected void loadData() {

        showLoading();
        // The three history rows with the highest id, newest first.
        List<HistoryCity> historyCityList = DbUtilsMange.getList(HistoryCity.class, "1=1"+" order by id desc"+
        " limit 3 ");
        if (historyCityList != null && historyCityList.size() > 0) {
            historyCityAdapter.clear();
            for (HistoryCity city : historyCityList) {
                historyCityAdapter.addItem(new HotCityAdapter.HotCity(city.getCityCode(), city.getCityName()));
            }
            historyCityAdapter.notifyDataSetChanged();
            ll_history.setVisibility(View.VISIBLE);
        } else {
            ll_history.setVisibility(View.GONE);
        }
        // Written only after a successful server refresh, in the format of DateUtil.getNowTime.
        String lastGetCityListTime = SharedPreferenceUtil.getSharedPreString(mContext, "SHARED_PREFERENCES_LAST_GET_CITY_LIST_TIME");


        cityInfos.clear();
        hotCityAdapter.clear();
        // A null condition counts every cached city.
        long count = DbUtilsMange.getCount(CityInfo.class, null);
        Log.e(TAG, "loadData: count:" + count);
        // refresh from the server when the cache is empty, has no timestamp or is older than 2 days
        if (count == 0 || (Strings.isNullOrEmpty(lastGetCityListTime) || DateUtil.compareDate(lastGetCityListTime, DateUtil.getNowTime(), DateUtil.DAY) > 2)) {
            // The request is asynchronous; the loading state started above is hidden by each
            // branch of the callback or by getDbCityInfo.
            WebServiceManage.self().getBankCardInterface().getCityList().setCallback(new WBaseCallBack<CityListResponse>() {
                @Override
                public void callback(boolean connectStatus, final boolean reLogin, final Integer resultCode, final String message, final CityListResponse response) {
                    // On a rejected result the lists cleared above are filled from the cached
                    // cities, as on a failed request.
                    if (!checkErrorCode(reLogin, resultCode, message)) {
                        getDbCityInfo();
                        return;
                    }
                    if (connectStatus && response != null) {
                        // Only when data, city_all and city_hot are all non-null are the cached
                        // cities replaced and the timestamp refreshed; otherwise the cache stays
                        // and the next visit asks again.
                        CityListInfo data = response.getData();
                        if (data != null) {
                            cityAll = data.getCity_all();
                            cityHot = data.getCity_hot();
                            if (cityAll != null && cityHot != null) {
                                // The old cache is dropped and the timestamp renewed before the
                                // new rows are inserted.
                                DbUtilsMange.delAll(CityInfo.class);
                                SharedPreferenceUtil.saveSharedPreString(mContext, "SHARED_PREFERENCES_LAST_GET_CITY_LIST_TIME", DateUtil.getNowTime());
                                for (CityListInfo.CityAllBean allBean : cityAll) {
                                    DbUtilsMange.save(new CityInfo(allBean.getId(), allBean.getName(), allBean.getName_en()));//将城市插入数据库
                                    // The first character of name_en becomes the section letter,
                                    // so name_en must be non-null and non-empty for every city.
                                    cityInfos.add(new CityInfoAdapter.CityInfo(allBean.getId(), allBean.getName(), allBean.getName_en().substring(0, 1)));
                                }
                                // Orders by section letter only. Collections.sort is stable, so
                                // cities sharing a letter keep the server's order.
                                Collections.sort(cityInfos, new Comparator<CityInfoAdapter.CityInfo>() {
                                    @Override
                                    public int compare(CityInfoAdapter.CityInfo o1, CityInfoAdapter.CityInfo o2) {
                                        return o1.getFirstLetter().compareTo(o2.getFirstLetter());
                                    }
                                });
                                cityInfoAdapter.updateCityList(cityInfos);
                                for (CityListInfo.CityHotBean hotBean : cityHot) {
                                    int cityId = hotBean.getId();
                                    // Flags the matching cached row as hot so getDbCityInfo can
                                    // rebuild this grid later. A hot city without a cached match
                                    // is still shown, just not flagged.
                                    CityInfo dbCityInfo = DbUtilsMange.getBean(CityInfo.class, ("cityCode=" + cityId));
                                    if (dbCityInfo != null) {
                                        dbCityInfo.setHot(1);
                                        DbUtilsMange.save(dbCityInfo);
                                    }
                                    hotCityAdapter.addItem(new HotCityAdapter.HotCity(hotBean.getId(), hotBean.getName()));

                                }
                                hotCityAdapter.notifyDataSetChanged();
                            }
                        }
                        // Reached also when data or one of its lists is null. In that case loading
                        // ends with the list and hot grid still empty.
                        hideLoading();
                    } else {
                        showTip("获取城市列表失败，请稍后重试");
                        // A failed request falls back to whatever the cache holds.
                        getDbCityInfo();
                    }
                }

            });

        } else {
            getDbCityInfo();
        }

    }


    private void search(String keywords) {
        // Example: typing "hang" queries cityName like 'HANG%' or cityPinYin like 'HANG%', a
        // prefix match on either column.
        keywords = keywords.toUpperCase();
        // escape quotes so the keyword cannot break out of the SQL literal
        keywords = keywords.replace("'", "''");
        cityInfoList = DbUtilsMange.getList(CityInfo.class, ("cityName like '" + keywords + "%'") + " or " + ("cityPinYin like '" + keywords + "%'"));
        // On no match the not-found view shows and the previous results stay in the hidden
        // adapter.
        if (cityInfoList != null && cityInfoList.size() != 0) {
            dbCityInfoAdapter.clear();
            dbCityInfoAdapter.addItems(cityInfoList);
            lv_search_result.setVisibility(View.VISIBLE);
            ll_no_found_city.setVisibility(View.GONE);
        } else {
            lv_search_result.setVisibility(View.GONE);
            ll_no_found_city.setVisibility(View.VISIBLE);

        }
    }

    private void getDbCityInfo() {
        // Ordering by pinyin keeps rows with the same first letter together, which the letter
        // index depends on.
        List<CityInfo> dbCityInfos = DbUtilsMange.getList(CityInfo.class, "1=1 order by cityPinYin");
        if (dbCityInfos != null && dbCityInfos.size() > 0) {
            for (CityInfo dbCityInfo : dbCityInfos) {
                cityInfos.add(new CityInfoAdapter.CityInfo(dbCityInfo.getCityCode(), dbCityInfo.getCityName(), dbCityInfo.getCityPinYin().substring(0, 1)));
            }
            cityInfoAdapter.updateCityList(cityInfos);
        } else
            showTip("获取城市列表失败");
        // Only rows flagged by an earlier server refresh come back here.
        List<CityInfo> hotCityList = DbUtilsMange.getList(CityInfo.class, "hot=1");
        if (hotCityList != null && hotCityList.size() > 0) {
            for (CityInfo hotCity : hotCityList) {
                hotCityAdapter.addItem(new HotCityAdapter.HotCity(hotCity.getCityCode(), hotCity.getCityName()));
            }
            hotCityAdapter.notifyDataSetChanged();
        }
        // Ends the loading state for the cache path and for both fallbacks in the server callback.
        hideLoading();
    }

    private void startLoadingLocation() {
        // Shows the in-progress text and hides both the reload link and any earlier located city.
        tv_loaction.setText(R.string.relocationing);
        tv_reload_loaction.setVisibility(View.GONE);
        rl_loaction.setVisibility(View.VISIBLE);
        ll_location_city.setVisibility(View.GONE);
        AmapLocationUtil.start();
        // Stored so onPause can detach it if the screen finishes before a fix arrives.
        AmapLocationUtil.addLocationListener(locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // One-shot: the first callback, whatever it holds, detaches the listener and stops
                // location. locationListener is then cleared so onPause does not detach it again.
                AmapLocationUtil.removeLocationListener(this);
                AmapLocationUtil.stop();
                locationListener = null;
                if (aMapLocation != null) {
                    // A zero latitude or longitude is treated as no fix and shows the permission
                    // tip.
                    if (aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                        Log.e(TAG, " 获取定位信息失败");
                        loadLocationFail();
                        showTip("位置信息权限关闭了，请到设置中开启");
                        return;
                    }
                    final String city = aMapLocation.getCity();
                    Log.e(TAG, "获取定位城市" + city);
                    // A null or empty city counts as a failed location.
                    if (!Strings.isNullOrEmpty(city)) {
                        // Removes every "市" character so the located name can equal a cached
                        // cityName.
                        final String cityName = city.replace("市", "");
                        // Exact name match; a located city absent from the cache counts as a
                        // failure below.
                        final CityInfo cityInfo = DbUtilsMange.getBean(CityInfo.class, "cityName='" + cityName +
                                "'");
                        if (cityInfo != null) {
                            Log.e(TAG, "定位城市匹配成功");
                            // The location globals are only updated when the city matched the
                            // cache.
                            ClientConstant.LATITUDE = aMapLocation.getLatitude();
                            ClientConstant.LONGITUDE = aMapLocation.getLongitude();
                            ClientConstant.LOCATION_CITY = cityName;
                            ClientConstant.LAST_LOCATION_TIME = System
                                    .currentTimeMillis();
                            rl_loaction.setVisibility(View.GONE);
                            ll_location_city.setVisibility(View.VISIBLE);
                            tv_location_city.setText(cityInfo.getCityName());
                            // Picking the located city stores the current coordinates in its
                            // history row. This differs from saveHistoryCity, which carries the
                            // old row's coordinates over.
                            ll_location_city.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_CITY_SELECT);
                                    ClientConstant.CITY_ID = cityInfo.getCityCode();
                                    ClientConstant.CITY_NAME =  cityInfo.getCityName();
                                    showTip("城市修改成功");
                                    String cityId = String.valueOf(ClientConstant.CITY_ID);
                                    // Any earlier row for this city code is deleted first, so the
                                    // city has a single history row.
                                    HistoryCity dbHistoryCity = DbUtilsMange.getBean(HistoryCity.class,"cityCode="+cityId);
                                    if(dbHistoryCity!=null)
                                        DbUtilsMange.del(HistoryCity.class,dbHistoryCity.getId());
                                    Log.e(TAG,"保存历史城市："+ClientConstant.CITY_NAME);
                                    DbUtilsMange.save(new HistoryCity(ClientConstant.CITY_ID,ClientConstant.CITY_NAME,ClientConstant.LONGITUDE,ClientConstant.LATITUDE));
                                    finish();
                                }
                            });
                        } else {
                            Log.e(TAG, "定位城市匹配失败");
                            showTip("位置信息权限关闭了，请到设置中开启");
                            loadLocationFail();

                        }
                    } else {
                        loadLocationFail();
                    }
                } else {
                    loadLocationFail();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A closed picker neither starts locating nor waits for a fix. This runs before the screen
        // below resumes, which may start locating for itself.
        if (isFinishing()) {
            // Cancels the delayed start; this has no effect if it already ran.
            x.task().removeCallbacks(locating);
            // Non-null only while a fix is still awaited, since the first callback clears it.
            if (locationListener != null) {
                AmapLocationUtil.removeLocationListener(locationListener);
                AmapLocationUtil.stop();
            }
        }
    }

    private void loadLocationFail() {
        // Shows the failure text and the reload link; tapping the link calls startLoadingLocation
        // again.
        tv_loaction.setText(R.string.location_fail);
        tv_reload_loaction.setVisibility(View.VISIBLE);
        rl_loaction.setVisibility(View.VISIBLE);
        ll_location_city.setVisibility(View.GONE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also goes through setDefaultCity before the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDefaultCity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDefaultCity() {
        // Only when no city was ever chosen are the defaults applied and saved as a history row
        // without coordinates.
        if (ClientConstant.CITY_ID == null) {
            ClientConstant.CITY_ID = ClientConstant.DEFAULT_CITY_ID;
            ClientConstant.CITY_NAME = ClientConstant.DEFAULT_CITY_NAME;
            Log.e(TAG,"保存历史城市："+ClientConstant.CITY_NAME);
            DbUtilsMange.save(new HistoryCity(ClientConstant.CITY_ID,ClientConstant.CITY_NAME,null,null));
        }
        finish();
    }
    /**
     * Replaces any history row with the same city code. The new row keeps that row's longitude and
     * latitude, or null when there was none.
     */
    private void saveHistoryCity(){
        String cityCode = String.valueOf(ClientConstant.CITY_ID);
        HistoryCity dbHistoryCity = DbUtilsMange.getBean(HistoryCity.class,"cityCode="+cityCode);
        Double longitude =null;
        Double latitude =null;
        if(dbHistoryCity!=null){
            DbUtilsMange.del(HistoryCity.class,dbHistoryCity.getId());
            longitude = dbHistoryCity.getLongitude();
            latitude = dbHistoryCity.getLatitude();
        }
        Log.e(TAG,"保存历史城市："+ClientConstant.CITY_NAME);
        DbUtilsMange.save(new HistoryCity(ClientConstant.CITY_ID,ClientConstant.CITY_NAME,longitude,latitude));
    }
}
