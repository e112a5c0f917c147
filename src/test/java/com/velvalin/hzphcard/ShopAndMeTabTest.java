/*
 * Checks the shop tab's web page and the me tab of the main screen, reached through ScreenTest's
 * helpers. The shop tests read the WebView's shadow for its loaded URL, bridge object and
 * WebViewClient, then call these directly with hand-built requests and errors instead of running
 * page script. The me tests check the logged-out and logged-in layouts, which screen each entry
 * starts, and what logout clears. loggedIn stores a token before the app starts, so the tab opens
 * as logged in.
 */
package com.velvalin.hzphcard;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.activity.AttentionBankActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.common.AndroidWebAppInterface;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.fragment.MeFragment;
import com.velvalin.hzphcard.fragment.ShopFragment;
import com.velvalin.webservice.WebServiceManage;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop tab's page and bridge, and the "me" tab.
 */
public class ShopAndMeTabTest extends ScreenTest {

    @Test
    public void shopPageLoadsWithTheBridgeWhoseCallsReachTheApp() {
        MainActivity main = main();
        tab(main, R.id.ll_shop);
        // The page's WebView is found through the ShopFragment's view, since the main screen's
        // pages are fragments.
        WebView web = page(main, ShopFragment.class).findViewById(R.id.wv_html);
        assertEquals("https://h5.cardshop.example/mall/", shadowOf(web).getLastLoadedUrl());
        // The bridge is registered on the WebView under this name; calling its methods here stands
        // in for calls from the page's JavaScript.
        AndroidWebAppInterface bridge = (AndroidWebAppInterface) shadowOf(web).getJavascriptInterface("AndroidWebAppInterface");

        assertEquals("1.2.0", bridge.getAppVersionName(null));
        // A key sent from the page becomes one stored CustomizeBuriedInfo row.
        bridge.saveBuriedInfo("SHOP_GOODS");
        assertEquals(1, DbUtilsMange.getCount(CustomizeBuriedInfo.class, "buriedKey='SHOP_GOODS'"));
        // An item id becomes a product page URL that is started as a new screen.
        bridge.jdOpenItemDetailsPage("100012");
        assertEquals("https://item.m.jd.com/product/100012.html", next(main).getDataString());
        // The login screen opens even when the argument is null.
        bridge.skipLoginPage(null);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void shopPageLoadsNoPlainHttpContent() {
        MainActivity main = main();
        tab(main, R.id.ll_shop);
        WebView web = page(main, ShopFragment.class).findViewById(R.id.wv_html);
        // Mixed content is never allowed, so the https page loads no plain http parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void shopLinksStayInTheShopAndOtherSitesOpenInTheSystemsBrowser() {
        MainActivity main = main();
        tab(main, R.id.ll_shop);
        WebView web = page(main, ShopFragment.class).findViewById(R.id.wv_html);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false lets the WebView itself load a link under the shop address, and no
        // screen starts.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://h5.cardshop.example/mall/goods/7.html", true)));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A link to another site is taken over: true is returned, and an ACTION_VIEW intent for
        // the URL is started.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.example.com/news.html", true)));
        Intent other = next(main);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://www.example.com/news.html", other.getDataString());
    }

    @Test
    public void aFailedImageLeavesTheShopPageShownAndAFailedPageShowsTheErrorView() {
        MainActivity main = main();
        tab(main, R.id.ll_shop);
        View shop = page(main, ShopFragment.class);
        WebView web = shop.findViewById(R.id.wv_html);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A failed request for a part of the page keeps the error view hidden; only a main frame
        // failure shows it.
        client.onReceivedError(web, request("https://h5.cardshop.example/mall/img/7.png", false), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.GONE, shop.findViewById(R.id.ll_net_error).getVisibility());
        client.onReceivedError(web, request("https://h5.cardshop.example/mall/", true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_net_error).getVisibility());
    }

    /** A GET the page makes, for the main frame or for one of its parts. */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Gives every getter the client can read: the request claims a user gesture and no
        // redirect.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    static WebResourceError error(final int code) {
        // Only the error code varies; the description is fixed.
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    @Test
    public void loggedOutMeOffersLoginAndItsEntriesAskForIt() {
        MainActivity main = main();
        tab(main, R.id.ll_me);
        View me = page(main, MeFragment.class);
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_no_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.rl_logined).getVisibility());
        assertEquals("1.2.0", text(me, R.id.tv_version_name));
        // While logged out, each entry that needs a user, and the login link, starts the login
        // screen.
        for (int id : new int[]{R.id.rl_attention_bank, R.id.rl_shop_order, R.id.tv_login}) {
            me.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        }
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Customer service needs no login and starts a dial intent with the service number.
        me.findViewById(R.id.rl_customer_service).performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-55501234", dial.getDataString());
    }

    @Test
    public void loggedInMeShowsThePhoneOpensBanksAndOrdersAndLogsOut() {
        loggedIn();
        MainActivity main = main();
        tab(main, R.id.ll_me);
        View me = page(main, MeFragment.class);
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_logined).getVisibility());
        // The stored phone number is shown with its middle four digits masked: 13812345678 becomes
        // 138****5678.
        assertEquals("138****5678", text(me, R.id.tv_username));

        me.findViewById(R.id.rl_attention_bank).performClick();
        Intent banks = next(main);
        assertEquals(AttentionBankActivity.class.getName(), banks.getComponent().getClassName());
        me.findViewById(R.id.rl_shop_order).performClick();
        // The order entry starts a browser intent for the shop's order list page.
        assertEquals("https://wqs.jd.com/order/orderlist_merge.shtml", next(main).getDataString());
        Robolectric.buildActivity(AttentionBankActivity.class, banks).setup();

        // Logout clears the web service token, the static user id and the stored token, and
        // switches back to the logged-out layout.
        me.findViewById(R.id.ll_logout).performClick();
        assertNull(WebServiceManage.self().getToken());
        assertNull(ClientConstant.CURRENT_USER_ID);
        assertNull(SharedPreferenceUtil.getSharedPreString(RuntimeEnvironment.getApplication(), ClientConstant.SPREFERENCES_LOGIN_TOKEN));
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_no_login).getVisibility());
    }
}
