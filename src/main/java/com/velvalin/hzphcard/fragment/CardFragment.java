/*
 * Drives the app's home screen, which runs in one of two modes chosen by the shared flag
 * ClientConstant.enabled. Each load or refresh first fetches that flag through EnabledParamUtil,
 * then relabels the shortcut entries and fills the hot list. In enabled mode the hot list is
 * parsed from JSON held in ClientConstant.maskInfo and the banner is emptied. Otherwise a server
 * request supplies hot cards, banner images, an optional one-time popup advert and an optional
 * one-time update dialog that can download and install an APK. Clicks on list items, banners and
 * the popup go through a token check before a web page opens, and the offers entry first resolves
 * a city from history or from a location fix.
 */
package com.velvalin.hzphcard.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.CheckPermissionsUtil;
import com.velvalin.acommon.util.CommonUtil;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.PreferentialActivity;
import com.velvalin.hzphcard.activity.RegistrationCardActivity;
import com.velvalin.hzphcard.adapter.HotCardInfoAdapter;
import com.velvalin.hzphcard.common.BaseFragment;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.AmapLocationUtil;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.DialogUtil;
import com.velvalin.hzphcard.common.util.EnabledParamUtil;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.velvalin.hzphcard.common.util.VersionUpdateDialog;
import com.velvalin.hzphcard.common.view.BaseListView;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BankCardGatherInfoNew;
import com.velvalin.webservice.response.BankCardGatherInfoNewResponse;
import com.velvalin.webservice.response.BooleanResponse;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * description: 首页
 */
public class CardFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "CardFragment";
    /*网络异常页面*/
    private LinearLayout ll_net_error;
    /*网络异常页面-->重新加载*/
    private TextView tv_reload;
    /**
     * Page title, switched by refreshLoadData between the plain home text and the card home text
     * depending on the mode.
     */
    private TextView tv_title;
    /*拖拽刷新控件*/
    private RefreshLayout refreshLayout;
    /*主页面*/
    private ScrollView sv_home;
    /**
     * Offers entry; its click resolves a city through loadHistoryCity before opening the offers
     * screen.
     */
    private LinearLayout ll_card_preferential;
    /**
     * Second shortcut entry; a click records a buried point and opens the card registration
     * screen, whichever mode is active.
     */
    private LinearLayout ll_card;
    /**
     * Third shortcut entry; a click opens the Kepler order list page in enabled mode and a web
     * page through checkLogin otherwise.
     */
    private LinearLayout ll_progress_inquiry;
    /**
     * Image carousel fed with URLs from imgUrls; its click handler reads the entry at the same
     * position in discountBanners.
     */
    private Banner banner_img;

    /**
     * Label and icon of the third entry, swapped between shop order and progress inquiry on each
     * successful load.
     */
    private TextView tv_home_progress_inquiry;
    private ImageView iv_home_progress_inquiry;

    /**
     * Icon and label of the second entry, swapped between hot goods and card registration the same
     * way.
     */
    private ImageView iv_card_img;
    private TextView tv_card_info;
    private BaseListView lv_hot_card;
    /**
     * Adapter behind lv_hot_card; loadView clears and refills it from hotcards on every successful
     * load.
     */
    private HotCardInfoAdapter hotCardInfoAdapter;

    /**
     * Banner image URLs and their advert records, rebuilt together in the same loop so index i in
     * both refers to the same advert.
     */
    private List<String> imgUrls;
    private List<BankCardGatherInfoNew.AdvFile> discountBanners;
    /**
     * Current hot list source; starts empty, and may be set to null by Gson or the server, which
     * loadView tolerates.
     */
    private List<BankCardGatherInfoNew.Hotcard> hotcards;

    /*请求所需权限*/
    private String[] permissions;
    /**
     * Single parameter object reused each time the Kepler order list page is opened.
     */
    private KeplerAttachParameter keplerAttachParameter;

    @Override
    protected int getContentRes() {
        // Layout inflated for this fragment.
        return R.layout.fragment_card;
    }

    @Override
    protected void init() {
        // Storage permissions re-checked after an update download fails.
        permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        hotCardInfoAdapter = new HotCardInfoAdapter(mContext);
        // An empty list rather than null, so loadView can run before any data arrives.
        hotcards = Collections.emptyList();
        keplerAttachParameter = new KeplerAttachParameter();
    }

    @Override
    protected void initView() {
        ll_net_error = (LinearLayout) findView(R.id.ll_net_error);
        tv_reload = (TextView) findView(R.id.tv_reload);
        tv_title = (TextView) findView(R.id.tv_title);

        sv_home = (ScrollView) findView(R.id.sv_home);
        tv_home_progress_inquiry = (TextView) findView(R.id.tv_home_progress_inquiry);
        iv_home_progress_inquiry = (ImageView) findView(R.id.iv_home_progress_inquiry);

        iv_card_img = (ImageView) findView(R.id.iv_card_img);
        tv_card_info = (TextView) findView(R.id.tv_card_info);
        lv_hot_card = (BaseListView) findView(R.id.lv_hot_card);
        lv_hot_card.setFocusable(false);

        ll_card_preferential = (LinearLayout) findView(R.id.ll_card_preferential);
        ll_card = (LinearLayout) findView(R.id.ll_card);
        ll_progress_inquiry = (LinearLayout) findView(R.id.ll_progress_inquiry);

        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);

        tv_reload.setOnClickListener(this);

        lv_hot_card.setAdapter(hotCardInfoAdapter);
        // Hot list taps record a buried point only in card mode, then pass the card's link with an
        // empty title to checkLogin; a null item does nothing.
        lv_hot_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HotCardInfoAdapter.CardInfo item = hotCardInfoAdapter.getItem(position);
                if (item != null) {
                    if (!ClientConstant.enabled) {
                        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.HOME_HOT_CARD, item.getId().toString(), item.getCardUrl());
                    }
                    checkLogin(item.getCardUrl(), "");
                }
            }
        });

        // Pull-to-refresh is throttled to one request per five seconds. For example, if the last
        // request finished at 10000 ms, a pull at 13000 ms gives 3000 < 5000 and only closes the
        // header, while a pull at 15000 ms sends a new request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Zero means no request has finished yet, so the first pull always loads.
                if (lastRefreshTime == 0 || System.currentTimeMillis() - lastRefreshTime >= 5000) {
                    Log.e(TAG, "onRefresh: 刷新加载");
                    refreshLoadData(new FinishRequestListener() {
                        @Override
                        public void finishRequestSuccess() {
                            // The window restarts when a request finishes, on success and on
                            // failure alike, not when the pull starts.
                            lastRefreshTime = System.currentTimeMillis();
                            refreshlayout.finishRefresh(true);
                        }

                        @Override
                        public void finishRequestFail() {
                            lastRefreshTime = System.currentTimeMillis();
                            refreshlayout.finishRefresh(false);
                        }
                    });
                } else {
                    // Closes the refresh header after 2000 ms and reports it as successful, even
                    // though no request was sent.
                    refreshlayout.finishRefresh(2000, true);
                    Log.e(TAG, "onRefresh: 刷新频繁");
                }
            }
        });

        banner_img = (Banner) findView(R.id.banner_img);
        //设置banner样式
        banner_img.setBannerStyle(1);
        //设置图片加载器

        banner_img.setImageLoader(new GlideImageLoader());
        //设置banner动画效果
        banner_img.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner_img.isAutoPlay(true);
        //设置轮播时间
        banner_img.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner_img.setIndicatorGravity(6);

        // A banner tap looks up the advert at the same position in discountBanners, which was
        // filled alongside imgUrls.
        banner_img.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (discountBanners != null && discountBanners.size() > 0) {
                    BankCardGatherInfoNew.AdvFile advFile = discountBanners.get(position);
                    if (advFile != null) {
                        String link_url = advFile.getLink_url();
                        // Adverts without a link are ignored, so no buried point is recorded for
                        // them.
                        if (Strings.isNullOrEmpty(link_url)) {
                            return;
                        }

                        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.HOME_BANNER, advFile.getId().toString(), link_url);
                        // Banner pages open with a null title, whereas hot list items pass an
                        // empty string.
                        checkLogin(link_url, null);
                    }
                }
            }
        });

        ll_card_preferential.setOnClickListener(this);
        ll_card.setOnClickListener(this);
        ll_progress_inquiry.setOnClickListener(this);
    }

    /**
     * 避免多次刷新消耗流量，若上次刷新/加载后5秒内不重复请求
     */
    private long lastRefreshTime = 0;

    @Override
    protected void loadData() {
        // The first load passes no listener, because no refresh header is open to close.
        refreshLoadData(null);
    }

    @Override
    public void onClick(View view) {
        // Each case records its buried point before acting, except the reload button.
        switch (view.getId()) {
            case R.id.ll_card_preferential://卡优惠
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.HOME_CARD_PREFERENTIAL);
                loadHistoryCity();
                break;
            case R.id.ll_card://办卡
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.HOME_CARD);
                startActivity(new Intent(mContext, RegistrationCardActivity.class));
                break;
            case R.id.ll_progress_inquiry://卡进度查询
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.HOME_PROGRESS_INQUIRY);
                // In enabled mode, a failure from the Kepler call is only printed and the tap has
                // no visible effect.
                if (ClientConstant.enabled) {
                    try {
                        KeplerApiManager.getWebViewService().openOrderListWebViewPage(keplerAttachParameter);
                    } catch (KeplerBufferOverflowException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkLogin("https://h5.cardapp.example/hyl/bk/list.html", null);
                }
                break;
            case R.id.tv_reload://重新加载
                // Reload from the network error page runs the same full load as the first one,
                // with no throttle.
                refreshLoadData(null);
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshLoadData(final FinishRequestListener finishRequestListener) {
        // The loading indicator stays up until a branch below calls hideLoading; every exit path
        // hides it, sometimes more than once.
        showLoading();
        // The mode flag is fetched before anything else, because every later branch reads
        // ClientConstant.enabled.
        EnabledParamUtil.getEnabledParam(mContext, new EnabledParamUtil.EnabledParamInterface() {
            @Override
            public void success() {
                // Any successful flag fetch hides the error page that an earlier fail() may have
                // shown.
                ll_net_error.setVisibility(View.GONE);
                sv_home.setVisibility(View.VISIBLE);

                // Enabled mode needs no further request: the hot list comes from cached JSON and
                // the listener is told of success at once.
                if (ClientConstant.enabled) {
                    iv_card_img.setImageResource(R.mipmap.icon_hot_goods);
                    tv_card_info.setText(getString(R.string.hot_goods));
                    iv_home_progress_inquiry.setImageResource(R.mipmap.icon_home_shop_order);
                    tv_home_progress_inquiry.setText(getString(R.string.shop_order));
                    tv_title.setText(getString(R.string.home));

                    String home_hot_card_info = ClientConstant.maskInfo.getHome_hot_card_info();
                    Log.e(TAG, "success: " + home_hot_card_info);
                    // A TypeToken is used so Gson builds a typed List of Hotcard from the JSON
                    // array; a null or empty string makes hotcards null, which loadView treats as
                    // empty.
                    hotcards = CommonUtil.getGson().fromJson(home_hot_card_info, new TypeToken<List<BankCardGatherInfoNew.Hotcard>>() {
                    }.getType());
                    // Passing an empty list clears any images left in the banner from an earlier
                    // card-mode load.
                    banner_img.update(Collections.<String>emptyList());
                    banner_img.start();

                    loadView();
                    hideLoading();

                    if (finishRequestListener != null) {
                        finishRequestListener.finishRequestSuccess();
                    }

                } else {
                    iv_card_img.setImageResource(R.mipmap.icon_home_card);
                    tv_card_info.setText(getString(R.string.home_registration_card));
                    iv_home_progress_inquiry.setImageResource(R.mipmap.icon_home_progress_inquiry);
                    tv_home_progress_inquiry.setText(getString(R.string.progress_inquiry));
                    tv_title.setText(getString(R.string.home_card));

                    // Card mode fetches hot cards, adverts and update details in one request; the
                    // callback below handles every outcome.
                    WebServiceManage.self().getBankCardInterface().getBankCardGatherInfoNew().
                            setCallback(new WBaseCallBack<BankCardGatherInfoNewResponse>() {
                                @Override
                                public void callback(boolean success, boolean reLogin, Integer errorCode,
                                                     String errorMsg, BankCardGatherInfoNewResponse response) {
                                    // When checkErrorCode rejects the result, the load ends here
                                    // as a failure and none of the data below is touched.
                                    if (!checkErrorCode(reLogin, errorCode, errorMsg)) {
                                        hideLoading();
                                        if (finishRequestListener != null) {
                                            finishRequestListener.finishRequestFail();
                                        }
                                        return;
                                    }

                                    // A failed call or a null response ends as failure further
                                    // down, leaving the current list and banner as they are.
                                    if (success && response != null) {
                                        final BankCardGatherInfoNew bankCardGatherInfoNew = response.getData();

                                        if (bankCardGatherInfoNew != null) {
                                            // Replaces the hot list source; loadView further down
                                            // rebuilds the adapter from it.
                                            hotcards = bankCardGatherInfoNew.getHotcards();

                                            List<BankCardGatherInfoNew.Adv> advList = bankCardGatherInfoNew.getAdvList();
                                            if (advList != null && advList.size() > 0) {

                                                // Each advert group is matched against two fixed
                                                // keys: one feeds the banner and the other feeds the
                                                // popup. Groups with other keys are skipped.
                                                for (BankCardGatherInfoNew.Adv adv : advList) {

                                                    if ("adv_pCuAdjL9mFhHpHM".equals(adv.getAdv_uq_ix())) {
                                                        List<BankCardGatherInfoNew.AdvFile> advFileList = adv.getAdvFileList();
                                                        if (advFileList != null && advFileList.size() > 0) {
                                                            // Fresh lists on each match mean a refresh replaces
                                                            // the banner contents rather than adding to them.
                                                            imgUrls = new ArrayList<>();
                                                            discountBanners = new ArrayList<>();
                                                            for (BankCardGatherInfoNew.AdvFile advFile : advFileList) {
                                                                imgUrls.add(advFile.getFile_oss_url());
                                                                discountBanners.add(advFile);
                                                            }
                                                            banner_img.update(imgUrls);
                                                            banner_img.start();
                                                        }
                                                    }


                                                    if ("adv_ZesWZHbq4o6J6ph".equals(adv.getAdv_uq_ix())) {
                                                        List<BankCardGatherInfoNew.AdvFile> advFileList = adv.getAdvFileList();
                                                        if (advFileList != null && advFileList.size() > 0) {
                                                            // Only the first file of the popup group is used.
                                                            BankCardGatherInfoNew.AdvFile advFile = advFileList.get(0);
                                                            if (advFile != null) {
                                                                // Copied into final locals so the dialog's click
                                                                // listener can read them later.
                                                                final Integer id = advFile.getId();
                                                                final String skipUrl = advFile.getLink_url();
                                                                final String file_oss_url = advFile.getFile_oss_url();

                                                                // SHOW_AD is a static flag set to true right after
                                                                // the dialog is built, so later loads skip the popup
                                                                // while the flag stays true.
                                                                if (!ClientConstant.SHOW_AD) {
                                                                    // The spinner is hidden first so it does not sit
                                                                    // over the advert dialog.
                                                                    hideLoading();
                                                                    final DialogUtil dialogUtil = new DialogUtil(mContext);
                                                                    dialogUtil.adDialogShow(file_oss_url, skipUrl, new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.HOME_DIALOG, id.toString(), skipUrl);

                                                                            // Same login check as checkLogin, except that on a
                                                                            // valid token the dialog is dismissed and the page
                                                                            // opens without a title.
                                                                            if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
                                                                                Intent intent = new Intent(mContext, LoginActivity.class);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                //检验toke是否有效
                                                                                showLoading();
                                                                                WebServiceManage.self().getLoginInterface().checkAccessToken()
                                                                                        .setCallback(new WBaseCallBack<BooleanResponse>() {

                                                                                            @Override
                                                                                            public void callback(boolean success,
                                                                                                                 boolean reLogin,
                                                                                                                 Integer errorCode,
                                                                                                                 String errorMsg,
                                                                                                                 BooleanResponse response) {
                                                                                                if (!checkErrorCode(reLogin, errorCode, errorMsg)) {
                                                                                                    hideLoading();
                                                                                                    return;
                                                                                                }
                                                                                                // The dialog stays open when the token check does
                                                                                                // not confirm the token, so the user can tap again.
                                                                                                if (success && response.getData()) {
                                                                                                    dialogUtil.dismiss();
                                                                                                    Intent intent = new Intent(mContext, HtmlActivity.class);
                                                                                                    intent.putExtra("MARK_URL", skipUrl);
                                                                                                    startActivity(intent);
                                                                                                } else {
                                                                                                    mContext.showTip("网络出错啦，请稍后重试");
                                                                                                }
                                                                                                hideLoading();
                                                                                            }
                                                                                        });
                                                                            }
                                                                        }
                                                                    });

                                                                    ClientConstant.SHOW_AD = true;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // The list is rebuilt only when the response has a
                                            // data body.
                                            loadView();
                                            hideLoading();

                                            if (finishRequestListener != null) {
                                                finishRequestListener.finishRequestSuccess();
                                            }
                                        } else if (finishRequestListener != null) {
                                            finishRequestListener.finishRequestSuccess();
                                        }

                                        // A non-empty update URL from WebServiceManage means an
                                        // update is offered; SHOW_UPDATE_DIALOG limits it to a
                                        // single showing while it stays true.
                                        if (!Strings.isNullOrEmpty(WebServiceManage.self().getUrl())) {
                                            if (ClientConstant.SHOW_UPDATE_DIALOG) {
                                                // This early return skips the final hideLoading, so
                                                // the spinner is hidden here instead.
                                                hideLoading();
                                                return;
                                            }

                                            // The click listener casts the clicked view to
                                            // ProgressBar, so the dialog must pass its progress
                                            // bar as that view, or a ClassCastException follows.
                                            VersionUpdateDialog.updateAppDialogShow(mContext, WebServiceManage.self().getLog(), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    final ProgressBar progressBar = (ProgressBar) view;
                                                    //下载apk
                                                    String url = WebServiceManage.self().getUrl();
                                                    // xUtils downloads the file from the update URL to
                                                    // the temporary APK path and reports progress
                                                    // through the callbacks below.
                                                    RequestParams params = new RequestParams(url);
                                                    //进行下载的具体API
                                                    params.setSaveFilePath(ClientConstant.PATH_APK_TEMP);
                                                    x.http().get(params, new Callback.ProgressCallback<File>() {
                                                        @Override
                                                        public void onStarted() {

                                                        }

                                                        @Override
                                                        public void onLoading(long total, long current, boolean isDownloading) {
                                                            Log.e(TAG, "onLoading: current：" + current + " total：" + total);
                                                            // The multiplication comes before the division in
                                                            // long arithmetic to keep precision: with current
                                                            // 512 and total 2048, 512*100/2048 gives 25.
                                                            int progress = (int) (current * 100 / total);
                                                            progressBar.setProgress(progress);
                                                        }

                                                        @Override
                                                        public void onSuccess(File result) {
                                                            //安装apk
                                                            Intent intent = new Intent();
                                                            // Hands the downloaded file to the system installer
                                                            // through a file Uri with the APK MIME type, then
                                                            // closes the update dialog.
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(
                                                                    Uri.fromFile(result), "application/vnd.android.package-archive");
                                                            startActivity(intent);
                                                            VersionUpdateDialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onError(Throwable ex, boolean isOnCallback) {
                                                            mContext.showTip("更新失败，请检查网络或到设置中开启相关权限");
                                                            // After showing the error tip, the storage
                                                            // permission check runs 2000 ms later on the xUtils
                                                            // task queue.
                                                            x.task().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    CheckPermissionsUtil.check(mContext, permissions);
                                                                }
                                                            }, 2000);
                                                            VersionUpdateDialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onCancelled(Callback.CancelledException cex) {
                                                        }

                                                        @Override
                                                        public void onFinished() {

                                                        }

                                                        @Override
                                                        public void onWaiting() {

                                                        }
                                                    });
                                                }
                                            });
                                            // Set after the dialog is shown, so later loads take
                                            // the early return above.
                                            ClientConstant.SHOW_UPDATE_DIALOG = true;
                                        }
                                    } else {
                                        // A failed call or a null response only reports failure;
                                        // the list and banner keep what they showed before.
                                        if (finishRequestListener != null) {
                                            finishRequestListener.finishRequestFail();
                                        }
                                    }
                                    // Final hide for the card-mode path; on some paths it has
                                    // already been called.
                                    hideLoading();
                                }
                            });
                }
            }

            @Override
            public void fail() {
                // A failed mode fetch switches to the error page, whose reload button starts the
                // same load again.
                hideLoading();
                if (finishRequestListener != null) {
                    finishRequestListener.finishRequestFail();
                }
                ll_net_error.setVisibility(View.VISIBLE);
                sv_home.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Callback used only by pull-to-refresh to close its header; every call site checks it for
     * null because the other loads pass none.
     */
    private interface FinishRequestListener {
        void finishRequestSuccess();

        void finishRequestFail();
    }

    /**
     * Opens url in HtmlActivity only after the server confirms the stored token. With no token the
     * user is sent to login and the url is dropped; a result that fails checkErrorCode just hides
     * the spinner.
     */
    private void checkLogin(final String url, final String title) {
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            //跳转登录
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else {
            //检验toke是否有效
            showLoading();
            WebServiceManage.self().getLoginInterface().checkAccessToken()
                    .setCallback(new WBaseCallBack<BooleanResponse>() {

                        @Override
                        public void callback(boolean success,
                                             boolean reLogin,
                                             Integer errorCode,
                                             String errorMsg,
                                             BooleanResponse response) {
                            if (!checkErrorCode(reLogin, errorCode, errorMsg)) {
                                hideLoading();
                                return;
                            }
                            // Any other outcome, including a token the server does not confirm,
                            // shows the same network error tip.
                            if (success && response.getData()) {
                                Intent intent = new Intent(mContext, HtmlActivity.class);
                                intent.putExtra("MARK_TITLE", title);
                                intent.putExtra("MARK_URL", url);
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
     * Rebuilds the list on the UI thread, because the server branch can reach here from a request
     * callback.
     */
    private void loadView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hotCardInfoAdapter.clear();
                // The null check sits in the loop condition, so a null hotcards leaves the adapter
                // cleared but empty.
                for (int i = 0; hotcards != null && i < hotcards.size(); i++) {
                    BankCardGatherInfoNew.Hotcard hotcard = hotcards.get(i);
                    // Only the last card uses the constructor with an extra trailing false; with
                    // three cards, indices 0 and 1 use the shorter form and index 2 the longer
                    // one.
                    if (hotcards.size() == i + 1) {
                        hotCardInfoAdapter.addItem(new HotCardInfoAdapter.CardInfo(hotcard.getId(), hotcard.getImg_url(),
                                hotcard.getName(), hotcard.getApply_url(),
                                hotcard.getApply_num_str(),
                                ClientConstant.enabled ? "立即抢购" : "立即申请",
                                hotcard.getCard_property_list(),
                                hotcard.getSparkle_list(),
                                false));
                    } else {
                        hotCardInfoAdapter.addItem(new HotCardInfoAdapter.CardInfo(hotcard.getId(), hotcard.getImg_url(),
                                hotcard.getName(), hotcard.getApply_url(),
                                hotcard.getApply_num_str(),
                                ClientConstant.enabled ? "立即抢购" : "立即申请",
                                hotcard.getCard_property_list(),
                                hotcard.getSparkle_list()));
                    }
                }
                // One notify after all additions redraws the list once.
                hotCardInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the shared city globals and opens the offers screen, using the newest saved history
     * city if there is one and a single location fix otherwise.
     */
    private void loadHistoryCity() {
        // The condition matches every row and the ordering puts the highest id first, so the most
        // recently stored history city is read.
        HistoryCity historyCity = DbUtilsMange.getBean(HistoryCity.class, "1=1 order by id desc");
        if (historyCity != null) {
            Log.e(TAG, "获取到历史城市：" + historyCity.getCityName());

            ClientConstant.CITY_ID = historyCity.getCityCode();
            ClientConstant.CITY_NAME = historyCity.getCityName();

            startActivity(new Intent(mContext, PreferentialActivity.class));
            return;
        }

        Log.e(TAG, "未获取到历史城市");

        // The listener is added after starting; the first callback it gets decides the outcome.
        AmapLocationUtil.start();

        AmapLocationUtil.addLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The listener removes itself and stops locating, so only one fix is handled for
                // each tap.
                AmapLocationUtil.removeLocationListener(this);
                AmapLocationUtil.stop();

                // With a null location, or a city name that is null or empty, no screen opens at
                // all.
                if (aMapLocation != null) {
                    // A latitude or longitude of exactly zero counts as a failed fix, and the
                    // offers screen opens with MARK_SHOW_DIALOG set to true.
                    if (aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                        Log.e(TAG, " 获取定位信息失败");
                        Intent intent = new Intent(mContext, PreferentialActivity.class);
                        intent.putExtra("MARK_SHOW_DIALOG", true);
                        startActivity(intent);
                        return;
                    }

                    String city = aMapLocation.getCity();
                    Log.e(TAG, "获取定位城市" + city);

                    if (!Strings.isNullOrEmpty(city)) {
                        // Every occurrence of the character 市 is removed so the name matches the
                        // stored city table; for example 杭州市 becomes 杭州.
                        city = city.replace("市", "");
                        // 转义单引号，避免拼接到查询条件中出错
                        CityInfo cityInfo = DbUtilsMange.getBean(CityInfo.class, "cityName='" + city.replace("'", "''") + "'");

                        if (cityInfo != null) {
                            Log.e(TAG, "定位城市匹配成功");
                            // The coordinates, city name and fix time are stored globally only
                            // when the city matches a stored CityInfo row.
                            ClientConstant.LATITUDE = aMapLocation.getLatitude();
                            ClientConstant.LONGITUDE = aMapLocation.getLongitude();
                            ClientConstant.LOCATION_CITY = city;

                            ClientConstant.CITY_ID = cityInfo.getCityCode();
                            ClientConstant.CITY_NAME = cityInfo.getCityName();

                            ClientConstant.LAST_LOCATION_TIME = System.currentTimeMillis();

                            Intent intent = new Intent(mContext, PreferentialActivity.class);
                            startActivity(intent);
                        } else {
                            // An unmatched city opens the offers screen with MARK_SHOW_DIALOG set
                            // to true and leaves the city globals as they were.
                            Log.e(TAG, "定位城市匹配失败");
                            Intent intent = new Intent(mContext, PreferentialActivity.class);
                            intent.putExtra("MARK_SHOW_DIALOG", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Image loader for the banner; the path is cast to String because the banner is only ever
     * given lists of String URLs, and a gray placeholder is passed to ImageLoadUtil.
     */
    private class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoadUtil.loadImageSU((String) path, imageView, R.drawable.bg_btn_solid_gray);
        }
    }

}
