/*
 * Shows one tab of a paged list of shops and their bank offers, fetched from a web service with
 * the shared filters in ClientConstant (city, business circle, bank ids, keywords) plus this
 * fragment's mTag. A pull-to-refresh calls reload, which goes back to page 1, either reuses the
 * stored coordinates or first waits for one location fix, and then calls getFilterShopList to
 * replace the adapter's items. Load-more raises currentPage and calls loadMore, which appends the
 * next page. Both requests send -1.0 coordinates when the selected city is not the located one.
 * The list, the no-result view and the network-error view are swapped by visibility, depending on
 * each response.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.StoreDetailActivity;
import com.velvalin.hzphcard.adapter.PreferentialInfoAdapter;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.LazyLoadFragment;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.AmapLocationUtil;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.view.LoadingDialog;
import com.velvalin.hzphcard.common.view.NestedScrollingChildListView;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WInvocationFuture;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.ShopInfo;
import com.velvalin.webservice.response.ShopListResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.x;

public class PreferentialContentFragment extends LazyLoadFragment {
    private static final String TAG = "PreferentialContentFrag";
    /**
     * Set only by newInstance and passed unchanged as a filter argument to both requests, so each
     * tab instance asks for its own category.
     */
    private Integer mTag;
    private TextView tv_reload;
    private NestedScrollingChildListView lv_preferential_info;

    /**
     * Holds only the last page received; each response overwrites it, and it becomes null if the
     * response's list is null.
     */
    private List<ShopInfo.BrandListBean> brandList = Collections.emptyList();

    private PreferentialInfoAdapter infoAdapter;

    /**
     * One-based page number sent with each request; reload resets it to 1, load-more raises it
     * before loadMore, and loadMore then takes the page number returned by the server.
     */
    private int currentPage = 1;
    /**
     * Page size sent with every request; getFilterShopList compares the size of the first page
     * with it to decide whether load-more stays enabled.
     */
    private int limit = 15;
    private boolean haveNextPage = false;

    /**
     * Read and written only inside the runnables posted by showLoading and hideLoading, so a
     * second show is skipped while the dialog is up and a hide is skipped when nothing is shown.
     */
    private Boolean showLoading = false;
    private LoadingDialog progressDialog;

    /**
     * While true, refresh starts an automatic pull-to-refresh; refresh and a successful first-page
     * response clear it, and firstLoad() sets it again.
     */
    private boolean firstLoad = true;
    private NestedScrollView nsv_no_found;
    /**
     * The pending first-page request; getFilterShopList cancels it before sending a new one, so an
     * older reload does not stay in flight beside a newer one. loadMore does not store its request
     * here.
     */
    private WInvocationFuture iFuture;
    private LinearLayout ll_net_error;
    private RefreshLayout refreshLayout;

    public Integer getmTag() {
        return mTag;
    }

    /**
     * Posted with no delay rather than run in place; the dialog is created on first use and shown
     * only while the host activity is not finishing.
     */
    private void showLoading() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showLoading) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(mContext, R.style.loadingDialog);
                }

                if (!mContext.isFinishing() && !showLoading) {
                    progressDialog.show();
                    showLoading = true;
                }
            }
        }, 0L);
    }

    /**
     * The dialog is dismissed and its reference dropped, so the next showLoading builds a new one;
     * nothing happens when no dialog is marked as shown.
     */
    private void hideLoading() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showLoading) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showLoading = false;
                }
            }
        }, 0L);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_content_preferential;
    }

    @Override
    protected void init() {
        infoAdapter = new PreferentialInfoAdapter(mContext);
    }

    @Override
    protected void initView() {
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        lv_preferential_info = (NestedScrollingChildListView) findViewById(R.id.lv_preferential_info);
        nsv_no_found = (NestedScrollView) findViewById(R.id.nsv_no_found);
        ll_net_error = (LinearLayout) findViewById(R.id.ll_net_error);
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error view's reload passes no listener, since no refresh indicator is
                // running that needs finishing.
                reload(null);
            }
        });
        lv_preferential_info.setAdapter(infoAdapter);
        lv_preferential_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null item opens nothing; otherwise the click is recorded first, then the store
                // page gets the shop id, brand id and name as extras.
                PreferentialInfoAdapter.PreferentialInfo item = infoAdapter.getItem(position);
                if (item != null) {
                    Log.e(TAG, "onItemClick");
                    CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.PREFER_ITEM);

                    Intent intent = new Intent(mContext, StoreDetailActivity.class);
                    intent.putExtra("MARK_SHOP_ID", item.getId());
                    intent.putExtra("MARK_BRAND_ID", item.getBrandId());
                    intent.putExtra("MARK_BRAND_NAME", item.getPreferentialName());
                    startActivity(intent);
                }
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                Log.e(TAG, "下拉刷新 ");
                // The list jumps back to the top because the reload replaces it with page 1.
                lv_preferential_info.setSelection(0);
                // The listener ends the refresh indicator with the outcome of the first-page
                // request, marking it success or failure.
                reload(new FinishRequestListener() {
                    @Override
                    public void finishRequestSuccess() {
                        refreshlayout.finishRefresh(true);

                    }

                    @Override
                    public void finishRequestFail() {
                        refreshlayout.finishRefresh(false);

                    }
                });

            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshLayout) {
                Log.e(TAG, "上拉加载");
                // With no further page, no request is sent: after 2000 ms the indicator is
                // finished as successful and a tip is shown.
                if (!haveNextPage) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore(true);
                            showTip("已经是最后一页了哦");
                        }
                    }, 2000);

                } else {
                    // The page is raised before loadMore because loadMore sends currentPage as the
                    // page to fetch.
                    currentPage++;
                    loadMore();
                }

            }
        });
    }

    /**
     * Makes the next refresh, and so the next lazyLoad, start an automatic refresh again even
     * after a load has already succeeded.
     */
    public void firstLoad() {
        this.firstLoad = true;
    }

    @Override
    protected void lazyLoad() {
        // Nothing is requested until a city id is set, because every request sends CITY_ID as a
        // filter.
        if (ClientConstant.CITY_ID != null) {
            refresh();
        }
    }

    @Override
    protected void stopLoad() {

    }

    public static PreferentialContentFragment newInstance(Integer tag) {
        PreferentialContentFragment fragment = new PreferentialContentFragment();
        // mTag is assigned straight on the new instance; this is the only place it gets a value.
        Log.e(TAG, "newInstance: tag:" + tag);
        fragment.mTag = tag;
        return fragment;
    }

    /**
     * Only acts while firstLoad is set: any refresh in progress is ended first, then autoRefresh
     * shows the indicator and leads to the onRefresh listener in initView, which calls reload.
     */
    public void refresh() {
        Log.e(TAG, "refresh: ");
        if (firstLoad) {
            if (refreshLayout.isRefreshing()) {
                Log.e(TAG, "refresh: 正在加载");
                refreshLayout.finishRefresh();
                Log.e(TAG, "refresh: 结束加载");
            }
            Log.e(TAG, "refresh: 重新加载");
            refreshLayout.autoRefresh();
            firstLoad = false;
        }
    }


    /**
     * Callbacks for the first-page request; getFilterShopList calls exactly one of them per
     * response, and a null listener is allowed.
     */
    public interface FinishRequestListener {
        void finishRequestSuccess();

        void finishRequestFail();
    }

    /**
     * Coordinates are reused when a fix exists and is not older than LOCATION_INTERVAL. For
     * example, with an interval of 60000 ms, a fix taken 30000 ms ago goes straight to
     * getFilterShopList, while one 90000 ms old, or none at all (time -1), starts a new location
     * request first.
     */
    public void reload(final FinishRequestListener finishRequestListener) {
        Log.e(TAG, "reload：" + mTag);
        currentPage = 1;
        long currentTimeMillis = System.currentTimeMillis();
        if (!(ClientConstant.LAST_LOCATION_TIME == -1 || currentTimeMillis - ClientConstant.LAST_LOCATION_TIME > ClientConstant.LOCATION_INTERVAL)) {
            getFilterShopList(finishRequestListener);
            return;
        }
        // Location is started before the listener is added; every branch of the listener still
        // calls getFilterShopList, so a reload always ends in one request.
        AmapLocationUtil.start();
        AmapLocationUtil.addLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The listener is one-shot: it removes itself and stops location on its first
                // callback, so each reload adds at most one listener. With a null location or an
                // empty city, the list is loaded with the previously stored coordinates.
                AmapLocationUtil.removeLocationListener(this);
                AmapLocationUtil.stop();
                if (aMapLocation != null) {
                    // A latitude or longitude of exactly 0.0 counts as a failed fix, and the list
                    // is loaded with the coordinates already stored.
                    if (aMapLocation.getLatitude() == 0.0 || aMapLocation.getLongitude() == 0.0) {
                        //定位失败
                        Log.e(TAG, " 获取定位信息失败");
                        getFilterShopList(finishRequestListener);
                        return;
                    }
                    String city = aMapLocation.getCity();
                    Log.e(TAG, "获取定位城市" + city);
                    if (!Strings.isNullOrEmpty(city)) {
                        // The character 市 is stripped so the name matches the local CityInfo
                        // table; single quotes are doubled because the name is placed inside a
                        // quoted SQL string.
                        String cityName = city.replace("市", "");
                        CityInfo cityInfo = DbUtilsMange.getBean(CityInfo.class, "cityName='" + cityName.replace("'", "''") + "'");
                        if (cityInfo != null) {
                            Log.e(TAG, "定位城市匹配成功");
                            // The shared coordinates, located city and fix time change only when
                            // the city is found in the local table, so an unknown city makes the
                            // next reload ask for a location again.
                            ClientConstant.LATITUDE = aMapLocation.getLatitude();
                            ClientConstant.LONGITUDE = aMapLocation.getLongitude();
                            ClientConstant.LOCATION_CITY = cityName;
                            ClientConstant.LAST_LOCATION_TIME = System.currentTimeMillis();
                            getFilterShopList(finishRequestListener);

                        } else {
                            Log.e(TAG, "定位城市匹配失败");
                            getFilterShopList(finishRequestListener);
                            return;
                        }
                    } else {
                        getFilterShopList(finishRequestListener);
                    }

                } else {
                    getFilterShopList(finishRequestListener);
                }
            }
        });
    }

    /**
     * Appends the next page to the adapter without clearing it; the elapsed time is measured only
     * for the log. On failure, the list is hidden behind the error view and the load-more
     * indicator ends as failed.
     */
    private void loadMore() {
        final long startTime = System.currentTimeMillis();
        Double longitude = ClientConstant.LONGITUDE;
        Double latitude = ClientConstant.LATITUDE;
        // If the user picked a city other than the located one, -1.0 is sent for both coordinates
        // instead of a position outside the chosen city.
        if (ClientConstant.CITY_NAME != null && !ClientConstant.CITY_NAME.equals(ClientConstant.LOCATION_CITY)) {
            longitude = -1.0;
            latitude = -1.0;
        }

        WebServiceManage.self().getBankCardInterface().
                getFilterShopList(latitude, longitude, limit, currentPage, ClientConstant.BUSINESS_CIRCLE_ID, ClientConstant.CITY_ID, mTag, ClientConstant.BANK_IDS, ClientConstant.KEYWORDS)
                .setCallback(new WBaseCallBack<ShopListResponse>() {
                    @Override
                    public void callback(boolean success, boolean reLogin, Integer errorCode, String msg, ShopListResponse shopListResponse) {
                        if (success && shopListResponse != null) {
                            double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
                            Log.e(TAG, "getFilterShopList: 耗时:" + seconds + "s");
                            lv_preferential_info.setVisibility(View.VISIBLE);
                            ll_net_error.setVisibility(View.GONE);
                            ShopInfo data = shopListResponse.getData();
                            if (data != null) {
                                brandList = data.getList();
                                // Takes the page number the server reports, so the next load-more
                                // counts from it rather than from the local value.
                                currentPage = data.getCurrPage();
                                // A missing flag counts as no next page, which makes the next
                                // load-more only show the last-page tip.
                                haveNextPage = data.getHaveNextPage() == null ? false : data.getHaveNextPage();
                                if (brandList != null && brandList.size() > 0) {
                                    lv_preferential_info.setVisibility(View.VISIBLE);
                                    for (ShopInfo.BrandListBean brand : brandList) {
                                        List<ShopInfo.BankListBean> bank_act_simple_list = brand.getBank_act_simple_list();
                                        List<PreferentialInfoAdapter.PreferentialInfo.Info> infos = null;
                                        if (bank_act_simple_list != null && bank_act_simple_list.size() > 0) {
                                            infos = new ArrayList<>();
                                            for (ShopInfo.BankListBean bankListBean : bank_act_simple_list) {
                                                String bankName;
                                                // An empty or null short bank name falls back to the
                                                // full name; a brand with no bank offers gets a null
                                                // info list.
                                                if (Strings.isNullOrEmpty(bankListBean.getName_short())) {
                                                    bankName = bankListBean.getName();
                                                } else {
                                                    bankName = bankListBean.getName_short();
                                                }
                                                infos.add(new PreferentialInfoAdapter.PreferentialInfo.Info(bankName, bankListBean.getAct_title()));
                                            }
                                        }
                                        infoAdapter.addItem(new PreferentialInfoAdapter.PreferentialInfo(brand.getId(), brand.getBrand_id(), brand.getLogo_small(), brand.getName(), brand.getUser_distance(), brand.getUser_distance_type(), infos));
                                    }
                                    infoAdapter.notifyDataSetChanged();
                                }
                            }
                            // The indicator ends as successful even when the response has no data
                            // or an empty list.
                            refreshLayout.finishLoadmore(true);

                        } else {
                            lv_preferential_info.setVisibility(View.GONE);
                            ll_net_error.setVisibility(View.VISIBLE);
                            refreshLayout.finishLoadmore(false);

                        }
                    }
                });
    }

    /**
     * Loads page 1 and replaces the adapter's items. The old items are cleared only when the new
     * list is not empty; an empty result keeps them but hides the list behind the no-result view.
     */
    private void getFilterShopList(final FinishRequestListener finishRequestListener) {
        Double longitude = ClientConstant.LONGITUDE;
        Double latitude = ClientConstant.LATITUDE;
        if (ClientConstant.CITY_NAME != null && !ClientConstant.CITY_NAME.equals(ClientConstant.LOCATION_CITY)) {
            longitude = -1.0;
            latitude = -1.0;
        }
        // An unfinished earlier first-page request is cancelled before the new one is sent.
        if (iFuture != null) {
            iFuture.cancelTask();
            iFuture = null;
        }
        final long startTime = System.currentTimeMillis();
        iFuture = WebServiceManage.self().getBankCardInterface().
                getFilterShopList(latitude, longitude, limit, currentPage, ClientConstant.BUSINESS_CIRCLE_ID, ClientConstant.CITY_ID, mTag, ClientConstant.BANK_IDS, ClientConstant.KEYWORDS)
                .setCallback(new WBaseCallBack<ShopListResponse>() {
                    @Override
                    public void callback(boolean success, boolean reLogin, Integer errorCode, String msg, ShopListResponse shopListResponse) {
                        if (success && shopListResponse != null) {
                            lv_preferential_info.setVisibility(View.VISIBLE);
                            ll_net_error.setVisibility(View.GONE);
                            ShopInfo data = shopListResponse.getData();
                            if (data != null) {
                                brandList = data.getList();
                                haveNextPage = data.getHaveNextPage() == null ? false : data.getHaveNextPage();
                                if (brandList != null && brandList.size() > 0) {
                                    lv_preferential_info.setVisibility(View.VISIBLE);
                                    nsv_no_found.setVisibility(View.GONE);
                                    infoAdapter.clear();
                                    for (ShopInfo.BrandListBean brand : brandList) {
                                        List<ShopInfo.BankListBean> bank_act_simple_list = brand.getBank_act_simple_list();
                                        List<PreferentialInfoAdapter.PreferentialInfo.Info> infos = null;
                                        if (bank_act_simple_list != null && bank_act_simple_list.size() > 0) {
                                            infos = new ArrayList<>();
                                            for (ShopInfo.BankListBean bankListBean : bank_act_simple_list) {
                                                String bankName;
                                                if (Strings.isNullOrEmpty(bankListBean.getName_short())) {
                                                    bankName = bankListBean.getName();
                                                } else {
                                                    bankName = bankListBean.getName_short();
                                                }
                                                infos.add(new PreferentialInfoAdapter.PreferentialInfo.Info(bankName, bankListBean.getAct_title()));
                                            }
                                        }
                                        infoAdapter.addItem(new PreferentialInfoAdapter.PreferentialInfo(brand.getId(), brand.getBrand_id(), brand.getLogo_small(), brand.getName(), brand.getUser_distance(), brand.getUser_distance_type(), infos));
                                    }
                                    infoAdapter.notifyDataSetChanged();

                                    // Load-more stays enabled only for a full page the server
                                    // marks as having more. With a limit of 15, 15 items and
                                    // haveNextPage true enable it, while 12 items disable it
                                    // whatever the flag says.
                                    if (brandList.size() == limit && haveNextPage) {
                                        refreshLayout.setEnableLoadmore(true);
                                    } else {
                                        refreshLayout.setEnableLoadmore(false);

                                    }
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                    lv_preferential_info.setVisibility(View.GONE);
                                    nsv_no_found.setVisibility(View.VISIBLE);
                                }
                            }
                            double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
                            Log.e(TAG, "getFilterShopList: 耗时:" + seconds + "s");
                            if (finishRequestListener != null) {
                                finishRequestListener.finishRequestSuccess();
                            }
                            // Cleared only on success, so after a failed first load the next
                            // refresh starts an automatic refresh again.
                            firstLoad = false;
                        } else {
                            lv_preferential_info.setVisibility(View.GONE);
                            ll_net_error.setVisibility(View.VISIBLE);
                            if (finishRequestListener != null) {
                                finishRequestListener.finishRequestFail();
                            }
                        }
                        // Cleared after both outcomes, so the next getFilterShopList has nothing
                        // left to cancel.
                        iFuture = null;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog still shown when the view is torn down, so it is not left over the
        // screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
