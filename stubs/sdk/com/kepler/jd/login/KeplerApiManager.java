/*
 * Each open method builds a mobile web address and hands it to any app for ACTION_VIEW, unlike the
 * library's in-app pages; asyncInitSdk only checks that the key and secret are non-empty.
 */
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.kepler.jd.sdk.exception.KeplerNoThisCategoryException;

/**
 * Stand-in for JD Kepler's KeplerApiManager (a shopping host app and its sign-in, not rebuilt):
 * each page opens as JD's mobile web page through an ACTION_VIEW intent on the init context.
 */
public class KeplerApiManager {
    private static final String TAG = "KeplerApiManager";
    private static final int MAX_URL_LENGTH = 2048;
    private static KeplerApiManager service;
    private final Context context;

    private KeplerApiManager(Context context) {
        this.context = context;
    }

    /**
     * Answers on the main thread: onFailure without a key or secret, else onSuccess.
     */
    public static void asyncInitSdk(Application application, final String appKey, final String keySecret,
                                    final AsyncInitListener listener) {
        service = new KeplerApiManager(application);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(keySecret)) {
                    listener.onFailure();
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    public static KeplerApiManager getWebViewService() {
        if (service == null) {
            throw new IllegalStateException("asyncInitSdk was not called");
        }
        return service;
    }

    /**
     * The attach parameter is ignored by this and every other open method here.
     */
    public void openJDUrlWebViewPage(String url, KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
        open(url);
    }

    public void openNavigationWebViewPage(KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
        open("https://m.jd.com/");
    }

    public void openItemDetailsWebViewPage(String skuId, KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
        open("https://item.m.jd.com/product/" + Uri.encode(skuId) + ".html");
    }

    public void openSearchWebViewPage(String keyword, KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
        open("https://so.m.jd.com/ware/search.action?keyword=" + Uri.encode(keyword));
    }

    public void openOrderListWebViewPage(KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
        open("https://wqs.jd.com/order/orderlist_merge.shtml");
    }

    public void openCartWebViewPage(KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
        open("https://p.m.jd.com/cart/cart.action");
    }

    /**
     * category is a JD category id path such as "9987-653-655".
     */
    public void openCategoryListWebViewPage(String category, KeplerAttachParameter parameter)
            throws KeplerBufferOverflowException, KeplerNoThisCategoryException {
        if (category == null || !category.matches("\\d+(-\\d+){0,2}")) {
            throw new KeplerNoThisCategoryException("no category " + category);
        }
        open("https://so.m.jd.com/products/" + category + ".html");
    }

    private void open(String url) throws KeplerBufferOverflowException {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "no url to open");
            return;
        }
        if (url.length() > MAX_URL_LENGTH) {
            throw new KeplerBufferOverflowException("url longer than " + MAX_URL_LENGTH);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app opens " + url, e);
        }
    }
}
