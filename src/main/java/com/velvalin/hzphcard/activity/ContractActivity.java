/*
 * Shows a contract page in a WebView. init reads a title and a contract type from the launching
 * intent and closes the screen when either is missing. initView sets up the WebView and an error
 * panel whose reload link retries the page, and loadData loads the page whose address is the H5
 * base plus the contract type. The WebView's rendering and timers are paused and resumed along
 * with the activity.
 */
package com.velvalin.hzphcard.activity;

import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.webservice.WebServiceManage;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 合同类
 */
public class ContractActivity extends BaseActivity {

    @ViewInject(R.id.wv_html)
    private WebView wv_html;
    @ViewInject(R.id.ll_net_error)
    private LinearLayout ll_net_error;
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    private String title;
    private String contractType;

    @Override
    protected void init() {
        setContent(R.layout.activity_contract);
        title = getIntent().getStringExtra("MARK_TITLE");
        contractType = getIntent().getStringExtra("MARK_CONTRACT_TYPE");
        // Both extras are required, and an empty string counts as missing. finish only marks the
        // activity as finishing, so reloadData checks isFinishing before loading.
        if (Strings.isNullOrEmpty(title) || Strings.isNullOrEmpty(contractType)) {
            showTip("数据异常");
            finish();
        }
    }

    @Override
    protected void initView() {
        x.view().inject(this);
        setTitle(title);
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before reloading so that it shows again only if the retry
                // also fails and onReceivedError fires.
                ll_net_error.setVisibility(View.GONE);
                wv_html.reload();
            }
        });
        wv_html.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any load error shows the error panel over the page, and its reload link is the
                // way to retry.
                ll_net_error.setVisibility(View.VISIBLE);
                super.onReceivedError(view, request, error);
            }
        });
        WebSettings webSettings = wv_html.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置WebView属性，能够执行Javascript脚本
        // With LOAD_NO_CACHE every load and reload fetches the contract from the network instead
        // of a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);//设置自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        }
    }

    @Override
    protected void loadData() {
        reloadData();
    }

    @Override
    protected void onResume() {
        wv_html.onResume();
        wv_html.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        wv_html.onPause();
        wv_html.pauseTimers();
        super.onPause();
    }

    /**
     * The contract type names its page on the H5 server.
     */
    private void reloadData() {
        // Skips loading when init has already called finish because an extra was missing.
        if (!isFinishing()) {
            wv_html.loadUrl(WebServiceManage.Service.H5 + contractType);
        }
    }

}
