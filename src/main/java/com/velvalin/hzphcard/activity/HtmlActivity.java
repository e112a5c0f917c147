/*
 * Shows a web page named in the intent inside a WebView. init reads the extras, initView wires the
 * clients, settings and JavaScript bridge, and loadData loads the URL or closes the screen when
 * none was given. A main-frame load error shows the error panel, whose reload button hides it and
 * reloads the page; the progress bar follows the load, and back steps through the page history
 * before leaving.
 */
package com.velvalin.hzphcard.activity;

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

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.AndroidWebAppInterface;
import com.velvalin.hzphcard.common.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows the page of MARK_URL with the JavaScript bridge attached. The title is MARK_TITLE, or the
 * page's own title when MARK_SHOW_TITLE is true and no MARK_TITLE is given.
 */
public class HtmlActivity extends BaseActivity {

    @ViewInject(R.id.wv_html)
    private WebView wv_html;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @ViewInject(R.id.ll_net_error)
    private LinearLayout ll_net_error;
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    private String url;
    private String title;
    private boolean showPageTitle;

    @Override
    protected void init() {
        // The layout must hold every id injected below.
        setContent(R.layout.fragment_shop);
        url = getIntent().getStringExtra("MARK_URL");
        title = getIntent().getStringExtra("MARK_TITLE");
        // The page's own title is used only when the flag is set and no title was passed; e.g.
        // flag true with MARK_TITLE "Help" keeps "Help".
        showPageTitle = getIntent().getBooleanExtra("MARK_SHOW_TITLE", false) && Strings.isNullOrEmpty(title);
    }

    @Override
    protected void initView() {
        // Fills the @ViewInject fields, which are null until this call, so it comes before any
        // listener is set.
        x.view().inject(this);
        setTitle(title);
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_net_error.setVisibility(View.GONE);
                wv_html.reload();
            }
        });
        wv_html.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself shows the error panel; a failed sub-resource
                // such as an image does not.
                if (request.isForMainFrame()) {
                    ll_net_error.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }
        });
        wv_html.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a reload reports less.
                progressbar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Without the flag, page titles are ignored and the title set in initView stays.
                if (showPageTitle) {
                    setTitle(pageTitle);
                }
            }
        });
        WebSettings webSettings = wv_html.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Page JavaScript reaches the bridge under the name AndroidWebAppInterface, which works
        // because JavaScript is enabled above.
        wv_html.addJavascriptInterface(new AndroidWebAppInterface(this, wv_html), "AndroidWebAppInterface");
    }

    @Override
    protected void loadData() {
        // A missing or empty URL shows a tip and closes the screen; the return keeps loadUrl from
        // running.
        if (Strings.isNullOrEmpty(url)) {
            showTip("数据异常");
            finish();
            return;
        }
        wv_html.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one, and leaves the screen only at the
        // first page.
        if (wv_html.canGoBack()) {
            wv_html.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
