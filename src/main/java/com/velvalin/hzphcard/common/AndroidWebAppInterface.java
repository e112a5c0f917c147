package com.velvalin.hzphcard.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.CommonUtil;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.VersionUpdateDialog;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.kepler.jd.sdk.exception.KeplerNoThisCategoryException;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提供给Android调用的js交互工具集
 *
 */
public class AndroidWebAppInterface {

    private static final String TAG = "AndroidWebAppInterface";
    private BaseActivity mContext;
    private WebView mWebView;
    private KeplerAttachParameter keplerAttachParameter;

    public AndroidWebAppInterface(BaseActivity context, WebView webView) {
        mContext = context;
        mWebView = webView;
        keplerAttachParameter = new KeplerAttachParameter();
    }

    /**
     * js调用,获取app版本码
     *
     * @param params
     * @return app版本码
     */
    @JavascriptInterface
    public String getAppVersionCode(String params) {
        Log.e(TAG, "getAppVersionCode: ");
        return WebServiceManage.self().getAppVersionCode();
    }

    /**
     * js调用,获取app版本号
     *
     * @param params
     * @return app版本号
     */
    @JavascriptInterface
    public String getAppVersionName(String params) {
        Log.e(TAG, "getAppVersionName: ");
        return WebServiceManage.self().getAppVersionName();
    }

    /**
     * js调用,获取渠道号
     *
     * @param params
     * @return 渠道号
     */
    @JavascriptInterface
    public String getChannel(String params) {
        Log.e(TAG, "getChannel: ");
        return WebServiceManage.self().getChannel();
    }

    /**
     * js调用,获取平台类型
     *
     * @param params
     * @return 平台类型
     */
    @JavascriptInterface
    public String getPlatformType(String params) {
        Log.e(TAG, "getPlatformType: ");
        return "ANDROID";
    }

    /**
     * js调用,获取应用名称
     *
     * @param params
     * @return 应用名称
     */
    @JavascriptInterface
    public String getAppName(String params) {
        Log.e(TAG, "getAppName: ");
        return "HZPH_CARD";
    }

    /**
     * js调用,显示等待框
     *
     * @param params
     */
    @JavascriptInterface
    public void showLoading(String params) {
        Log.e(TAG, "showLoading");
        mContext.showLoading();
    }

    /**
     * js调用,隐藏等待框
     *
     * @param params
     */
    @JavascriptInterface
    public void hideLoading(String params) {
        Log.e(TAG, "hideLoading");
        mContext.hideLoading();
    }

    /**
     * js调用,应用升级
     *
     * @param params
     */
    @JavascriptInterface
    public void appVersionUpdate(String params) {
        final VersionInfo versionInfo = CommonUtil.getGson().fromJson(params, VersionInfo.class);
        if (versionInfo != null && !Strings.isNullOrEmpty(versionInfo.getVersionUrl())) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String versionLodStr = "";
                    if (!Strings.isNullOrEmpty(versionInfo.getVersionLog())) {
                        versionLodStr = new String(Base64.decode(versionInfo.getVersionLog()
                                .getBytes(), Base64.DEFAULT));
                    }
                    VersionUpdateDialog.updateAppForcedDialogShow(mContext, versionLodStr, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final ProgressBar progressBar = (ProgressBar) view;
                            //下载apk
                            String path = versionInfo.getVersionUrl();

                            //设置请求信息
                            RequestParams params = new RequestParams(path);

                            //apk下载的路径
                            params.setSaveFilePath(ClientConstant.PATH_APK_TEMP);

                            x.http().get(params, new Callback.ProgressCallback<File>() {
                                @Override
                                public void onWaiting() {

                                }

                                @Override
                                public void onStarted() {

                                }

                                //current 当前传输的大小
                                //total 总大小
                                //isDownloading 是否下载中
                                @Override
                                public void onLoading(long total, long current, boolean isDownloading) {

                                    Log.e(TAG, "onLoading: " + "current：" + current + " total：" + total);
                                    // 总大小未知时不更新进度
                                    if (total > 0) {
                                        int nowPercent = (int) ((current) * 100 / total);
                                        progressBar.setProgress(nowPercent);
                                    }
                                }

                                //下载完成
                                @Override
                                public void onSuccess(File result) {
                                    if (!isSignedAsThisApp(result)) {
                                        if (result != null) {
                                            result.delete();
                                        }
                                        mContext.showTip("应用更新失败");
                                        VersionUpdateDialog.dismiss();
                                        return;
                                    }
                                    //安装
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                                    mContext.startActivity(intent);

                                    VersionUpdateDialog.dismiss();
                                }

                                //下载失败
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    mContext.showTip("应用更新失败");
                                    VersionUpdateDialog.dismiss();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                }

                                @Override
                                public void onFinished() {

                                }
                            });

                        }
                    });
                }
            });
        }
    }

    private boolean isSignedAsThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * js调用,保存自定义埋点消息
     *
     * @param params
     */
    @JavascriptInterface
    public void saveCustomBuriedInfo(String params) {
        Log.e(TAG, "saveCustomBuriedInfo");
        CustomizeBuriedInfo customizeBuriedInfo = CommonUtil.getGson().fromJson(params, CustomizeBuriedInfo.class);
        CustomizeBuriedCollectionUtils.saveBuriedInfo(customizeBuriedInfo.getKey(), customizeBuriedInfo.getItemId(), customizeBuriedInfo.getUrl());
    }

    /**
     * js调用,保存埋点消息
     *
     * @param params
     */
    @JavascriptInterface
    public void saveBuriedInfo(String params) {
        Log.e(TAG, "saveBuriedInfo");
        CustomizeBuriedCollectionUtils.saveBuriedInfo(params);
    }

    /**
     * js调用,跳转登录页面
     *
     * @param params
     */
    @JavascriptInterface
    public void skipLoginPage(String params) {
        Log.e(TAG, "skipLoginPage");
        mContext.showTip("您的登录状态已过期，请重新登录");
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        mContext.finish();
    }

    /**
     * js调用,获取用户token
     *
     * @param params
     * @return 用户token
     */
    @JavascriptInterface
    public String getToken(String params) {
        Log.e(TAG, "getToken: ");
        return WebServiceManage.self().getToken();
    }

    /**
     * js调用,打开h5页面
     *
     * @param params
     */
    @JavascriptInterface
    public void openUrlPage(String params) {
        Log.e(TAG, "openUrlPage");
        Intent intent = new Intent(mContext, HtmlActivity.class);
        intent.putExtra(ClientConstant.EXTRA_MARK_URL, params);
        intent.putExtra(ClientConstant.EXTRA_MARK_SHOW_TITLE, true);
        mContext.startActivity(intent);
    }

    /**
     * js调用,关闭当前页面
     *
     * @param params
     */
    @JavascriptInterface
    public void closeActivity(String params) {
        Log.e(TAG, "closeActivity");
        mContext.finish();
    }

    /**
     * js调用,保存申卡信息
     *
     * @param params
     */
    @JavascriptInterface
    public void saveApplyCardInfo(String params) {
        Log.e(TAG, "saveApplyCardInfo: " + params);
        WebServiceManage.self().getTraceInterface().grabUserBankInputInfo(params)
                .setCallback(new WBaseCallBack<BooleanResponse>() {
                    @Override
                    public void callback(boolean isSuccess, boolean reLogin, Integer errorNo, String errorMsg, BooleanResponse response) {
                        if (isSuccess && response != null && response.getData()) {
                            Log.e(TAG, "保存申卡信息成功");
                        } else {
                            Log.e(TAG, "保存申卡信息失败");
                        }
                    }
                });
    }

    /**
     * js调用,京东打开url页面
     *
     * @param params
     */
    @JavascriptInterface
    public void jdOpenUrlPage(String params) {
        Log.e(TAG, "jdOpenUrlPage");
        try {
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(params, keplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用,京东跳转首页页面
     *
     * @param params
     */
    @JavascriptInterface
    public void jdOpenNavigationPage(String params) {
        Log.e(TAG, "jdOpenNavigationPage");
        try {
            KeplerApiManager.getWebViewService().openNavigationWebViewPage(keplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用,京东跳转商品详情页
     *
     * @param params
     */
    @JavascriptInterface
    public void jdOpenItemDetailsPage(String params) {
        Log.e(TAG, "jdOpenItemDetailsPage");
        try {
            KeplerApiManager.getWebViewService().openItemDetailsWebViewPage(params, keplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用,京东跳转搜索页
     *
     * @param params
     */
    @JavascriptInterface
    public void jdOpenSearchResultPage(String params) {
        Log.e(TAG, "jdOpenSearchResultPage");
        try {
            KeplerApiManager.getWebViewService().openSearchWebViewPage(params, keplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用,京东跳转订单页
     *
     * @param params
     */
    @JavascriptInterface
    public void jdOpenOrderListPage(String params) {
        Log.e(TAG, "jdOpenOrderListPage");
        try {
            KeplerApiManager.getWebViewService().openOrderListWebViewPage(keplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用,京东跳转购物车
     *
     * @param params
     */
    @JavascriptInterface
    public void jdOpenShopcartPage(String params) {
        Log.e(TAG, "jdOpenShopcartPage");
        try {
            KeplerApiManager.getWebViewService().openCartWebViewPage(keplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用,京东跳转商品类目页
     *
     * @param params
     */
    @JavascriptInterface
    public void jdOpenCategoryListPage(String params) {
        Log.e(TAG, "jdOpenCategoryListPage");
        try {
            KeplerApiManager.getWebViewService().openCategoryListWebViewPage(params, keplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        } catch (KeplerNoThisCategoryException e) {
            e.printStackTrace();
        }
    }

    public static class VersionInfo implements Serializable {

        private String versionUrl;
        private String versionLog;

        public String getVersionUrl() {
            return versionUrl;
        }

        public void setVersionUrl(String versionUrl) {
            this.versionUrl = versionUrl;
        }

        public String getVersionLog() {
            return versionLog;
        }

        public void setVersionLog(String versionLog) {
            this.versionLog = versionLog;
        }
    }

    public static class CustomizeBuriedInfo {
        private String key;
        private String itemId;
        private String url;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
