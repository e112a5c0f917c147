/*
 * Hosts a shop web page in a WebView with JavaScript, DOM storage and a script bridge named
 * AndroidWebAppInterface. initView wires up the views, sets up the WebView and loads SHOP_URL. The
 * chrome client drives the progress bar, and the view client keeps same-origin links in the
 * WebView while other web links go to an outside viewer. A failed main-page load shows the error
 * layout, and tapping reload hides it and reloads the page.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.AndroidWebAppInterface;
import com.velvalin.hzphcard.common.BaseFragment;

public class ShopFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ShopFragment";
    /**
     * Start page and origin reference: its scheme, host and port decide which links stay inside
     * the WebView.
     */
    private static final String SHOP_URL = "https://h5.cardshop.example/mall/";
    private WebView wv_html;
    private ProgressBar progressbar;

    private LinearLayout ll_net_error;
    private TextView tv_reload;


    /**
     * The bar shows while progress is below 100 and hides once the page reports 100.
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

    @Override
    protected void loadData() {

    }


    @Override
    protected void initView() {
        wv_html = (WebView) findView(R.id.wv_html);
        progressbar = (ProgressBar) findView(R.id.progressbar);
        ll_net_error = (LinearLayout) findView(R.id.ll_net_error);
        tv_reload = (TextView) findView(R.id.tv_reload);
        tv_reload.setOnClickListener(this);
        wv_html.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only navigations within the shop's own origin stay in the WebView, which has the
                // bridge. Other http and https pages open in the system's browser. A missing or
                // any other scheme returns true and is dropped, since nothing else handles it here.
                Uri uri = Uri.parse(request.getUrl().toString());
                String scheme = uri.getScheme();
                if (TextUtils.isEmpty(scheme)) {
                    return true;
                }
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return true;
                }
                Uri shop = Uri.parse(SHOP_URL);
                // All three parts must match. Uri.getPort returns -1 when no port is written, so a
                // link that writes out the default port explicitly differs from SHOP_URL and opens
                // outside.
                if (!shop.getScheme().equalsIgnoreCase(scheme) || !shop.getHost().equalsIgnoreCase(uri.getHost()) || shop.getPort() != uri.getPort()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                // The default handling returns false, so the WebView loads the same-origin page
                // itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "onReceivedError Description: " + error.getDescription());
                Log.e(TAG, "onReceivedError ErrorCode: " + error.getErrorCode());
                // Every error of the page itself except ERROR_CONNECT shows the error view; a failed
                // sub-resource, such as one image, leaves the page shown.
                if (request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_CONNECT) {
                    ll_net_error.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }
        });
        wv_html.setWebChromeClient(webChromeClient);
        // No cache is used, so each load and reload fetches fresh content; remote debugging is
        // switched on only when the app is built debuggable.
        WebSettings webSettings = wv_html.getSettings();
        //允许JavaScript执行
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webSettings.setLoadsImagesAutomatically(true);
        // 设置默认字体编码
        webSettings.setDefaultTextEncodingName("utf-8");

        //缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, plain-http resources are refused on a secure page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The bridge is added before loadUrl so the page's scripts can reach it from the first
        // load.
        wv_html.addJavascriptInterface(new AndroidWebAppInterface(mContext, wv_html), "AndroidWebAppInterface");
        wv_html.loadUrl(SHOP_URL);
    }

    @Override
    protected void init() {


    }


    @Override
    protected int getContentRes() {
        return R.layout.fragment_shop;
    }

    @Override
    public void onClick(View v) {
        // The error layout is hidden before reload; onReceivedError shows it again if the main
        // page fails once more.
        if (v.getId() == R.id.tv_reload) {
            ll_net_error.setVisibility(View.GONE);
            wv_html.reload();
        }

    }
}
