/*
 * Checks the web page screen HtmlActivity, the JavaScript bridge object it registers on its
 * WebView, and the contract screen. Screens are built with Robolectric, and WebView events such as
 * progress, page titles and load errors are driven by calling the registered clients through
 * ShadowWebView rather than by loading real pages. The bridge is fetched from the interfaces
 * registered under the name AndroidWebAppInterface and called directly, as page script would call
 * it. checkLoadErrorAndReload holds the error-and-reload sequence that both screens share.
 */
package com.velvalin.hzphcard;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.hzphcard.activity.ContractActivity;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.common.AndroidWebAppInterface;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WebServiceManage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.velvalin.hzphcard.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages: the page screen, its JavaScript bridge, and the contract screen.
 */
public class WebPageTest extends AppTest {

    /**
     * PAGE is built once, when the class loads, from the server's URL at that moment.
     */
    private static final String PAGE = RobolectricHost.server().getUrl() + "page/card/1.html";

    private static HtmlActivity page(Intent intent) {
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    private static Intent pageIntent(String url) {
        // The URL travels in the EXTRA_MARK_URL extra, which the screen reads when it is created.
        return new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra(ClientConstant.EXTRA_MARK_URL, url);
    }

    private static AndroidWebAppInterface bridge(HtmlActivity page) {
        WebView web = page.findViewById(R.id.wv_html);
        // This gives null if nothing was added under this name, which the first test checks with
        // assertNotNull.
        return (AndroidWebAppInterface) shadowOf(web).getJavascriptInterface("AndroidWebAppInterface");
    }

    /** The main-frame request a failed load reports. */
    private static WebResourceRequest mainFrame(final String url) {
        // isForMainFrame returns true, so the error reports a failure of the page itself rather
        // than of a sub-resource. The other methods return plain defaults.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Loads, progress, a failed load and the reload, as the WebView reports them. */
    private static void checkLoadErrorAndReload(android.app.Activity screen, String url) {
        WebView web = screen.findViewById(R.id.wv_html);
        ShadowWebView shadow = shadowOf(web);
        // The screen must already have loaded url on create before any error is reported.
        assertEquals(url, shadow.getLastLoadedUrl());
        View error = screen.findViewById(R.id.ll_net_error);
        // A host-lookup error is handed straight to the screen's WebViewClient, as a WebView does
        // on a failed load.
        shadow.getWebViewClient().onReceivedError(web, mainFrame(url), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(View.VISIBLE, error.getVisibility());
        // One tap on reload hides the error view and calls WebView.reload exactly once.
        tap(screen.findViewById(R.id.tv_reload));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void aPageShowsItsTitleProgressAndErrorViewWithTheBridgeAttached() {
        HtmlActivity page = page(pageIntent(PAGE).putExtra(ClientConstant.EXTRA_MARK_TITLE, "信用卡申请"));
        assertEquals("信用卡申请", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = page.findViewById(R.id.wv_html);
        View progress = page.findViewById(R.id.progressbar);
        // Progress below 100 shows the bar, and progress 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        checkLoadErrorAndReload(page, PAGE);
        assertNotNull(bridge(page));
        // When the WebView has history, back goes back inside it and the screen stays open.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theBridgeOpensPagesGivesTheTokenSendsToLoginAndCloses() {
        // The token set on WebServiceManage is what the bridge's getToken hands to the page.
        WebServiceManage.self().setToken("t1");
        HtmlActivity first = page(pageIntent(PAGE));
        AndroidWebAppInterface bridge = bridge(first);
        assertEquals("t1", bridge.getToken(""));

        // openUrlPage starts a new page screen. Building that screen from the captured intent
        // shows it loads the given URL.
        bridge.openUrlPage(PAGE + "?next");
        HtmlActivity second = page(shadowOf(first).getNextStartedActivity());
        WebView web = second.findViewById(R.id.wv_html);
        assertEquals(PAGE + "?next", shadowOf(web).getLastLoadedUrl());
        // The second screen got no title extra, and it shows the title the page reports.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "申请进度");
        assertEquals("申请进度", ((TextView) second.findViewById(R.id.title)).getText().toString());

        // closeActivity finishes only the screen whose bridge was called. skipLoginPage on the
        // first bridge starts login and finishes that first screen.
        bridge(second).closeActivity("");
        assertTrue(second.isFinishing());
        bridge.skipLoginPage("");
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void theBridgeOpensJdPagesRecordsEventsAndApplyInputAndRunsTheUpdate() {
        AndroidWebAppInterface bridge = bridge(page(pageIntent(PAGE)));
        // The item id is put into a product page URL, which is started from the application
        // context.
        bridge.jdOpenItemDetailsPage("100012");
        assertEquals("https://item.m.jd.com/product/100012.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // HOME_CARD is stored as a row named 首页办卡. The custom record's JSON gives the row its name
        // from key, and itemId and url become the label key and value.
        bridge.saveBuriedInfo("HOME_CARD");
        bridge.saveCustomBuriedInfo("{\"key\":\"HOME_HOT_CARD\",\"itemId\":\"3\",\"url\":\"u3\"}");
        List<CustomizeBuriedInfo> rows = DbUtilsMange.getList(CustomizeBuriedInfo.class, "1=1 order by id");
        assertEquals("首页办卡", rows.get(0).getBuriedName());
        assertEquals("首页热卡列表 3 u3", rows.get(1).getBuriedName() + " " + rows.get(1).getLabelKey() + " " + rows.get(1).getLabelValue());

        // The apply input is posted to the server, which records it under trace; the test waits
        // until there is one record.
        bridge.saveApplyCardInfo("{\"name\":\"张三\"}");
        Launch.until(() -> server().getAsJsonObject("trace").getAsJsonArray("grabUserBankInputInfo").size() == 1);
        assertEquals("张三", ((JsonObject) server().getAsJsonObject("trace").getAsJsonArray("grabUserBankInputInfo").get(0)).get("name").getAsString());

        // The update log is sent Base64 encoded, and the dialog shows it decoded.
        String log = Base64.encodeToString("修复问题".getBytes(), Base64.NO_WRAP);
        bridge.appVersionUpdate("{\"versionUrl\":\"" + RobolectricHost.server().getUrl() + "download/app.apk\",\"versionLog\":\"" + log + "\"}");
        Launch.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_update_log)).getText().toString());
        tap(dialog.findViewById(R.id.tv_update_right_now));
        // The stand-in's file is no APK signed as this app, so it is refused.
        Launch.until(() -> "应用更新失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused update the dialog is no longer showing.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aContractPageLoadsTheTypeItsExtrasNameAndMissingExtrasCloseTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractActivity.class)
                .putExtra(ClientConstant.EXTRA_MARK_TITLE, "借款合同")
                .putExtra(ClientConstant.EXTRA_MARK_CONTRACT_TYPE, "loan.html");
        // The loaded URL is the H5 service base followed by the contract type extra.
        ContractActivity contract = Robolectric.buildActivity(ContractActivity.class, intent).setup().get();
        assertEquals("借款合同", ((TextView) contract.findViewById(R.id.title)).getText().toString());
        checkLoadErrorAndReload(contract, WebServiceManage.Service.H5 + "loan.html");

        // Without the contract type extra the screen finishes as soon as it is set up.
        intent.removeExtra(ClientConstant.EXTRA_MARK_CONTRACT_TYPE);
        assertTrue(Robolectric.buildActivity(ContractActivity.class, intent).setup().get().isFinishing());
    }
}
