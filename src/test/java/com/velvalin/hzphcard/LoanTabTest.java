/*
 * Exercises the loan market tab (DCFragment with its DCContentFragment pages) and the per-type
 * LoanMaketDetailActivity. Each test edits server() data, opens MainActivity and reaches the tab
 * through loanPage. The helper lists reduces every filled product list to one sorted map, so a
 * single string comparison checks all tabs at once. fragments supplies lists with the screen's
 * fragments plus their child fragments, since the product pages sit inside a pager. Other tests
 * cover login checks on products, locked mode with its WebView, failed loads and reloads, and a
 * Robolectric shadow that records WebView debugging switches.
 */
package com.velvalin.hzphcard;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoanMaketDetailActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.fragment.DCContentFragment;
import com.velvalin.hzphcard.fragment.DCFragment;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.LoanMarketProductInfoResponse.DataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import static com.velvalin.hzphcard.ShopAndMeTabTest.error;
import static com.velvalin.hzphcard.ShopAndMeTabTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loan market tab (DCFragment, DCContentFragment) and a type's page (LoanMaketDetailActivity).
 */
public class LoanTabTest extends ScreenTest {

    /** Once every tab's list has come: "type/query type" to the product names it lists. */
    private static Map<String, String> lists(FragmentActivity host, int tabs) {
        // A TreeMap keeps keys sorted, so toString gives the same order whichever order the
        // fragments come in; this makes the expected strings stable.
        final Map<String, String> lists = new TreeMap<>();
        Launch.until(() -> {
            // Cleared on each poll, so entries from fragments that have since been replaced do not
            // carry over between attempts.
            lists.clear();
            for (Fragment f : fragments(host)) {
                // Fragments of another class, or without a view yet, give no list. A list with
                // zero rows is also left out, so an empty tab never counts toward tabs.
                ListView list = f instanceof DCContentFragment && f.getView() != null ? f.getView().findViewById(R.id.lv_loan_product) : null;
                if (list != null && list.getCount() > 0) {
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < list.getCount(); i++) {
                        // Each row is cast to DataBean, and names are joined with spaces and
                        // trimmed. Three products on tab 1 with query type all give the entry
                        // 1/all=闪电借 零钱花 周转宝.
                        names.append(((DataBean) list.getItemAtPosition(i)).getProduct_name()).append(' ');
                    }
                    DCContentFragment c = (DCContentFragment) f;
                    lists.put(c.getProductType() + "/" + c.getQueryType(), names.toString().trim());
                }
            }
            // The wait ends only on an exact match with tabs, so a screen with more filled lists
            // than expected keeps waiting as well.
            return lists.size() == tabs;
        });
        return lists;
    }

    /** The screen's fragments and those of their own pagers. */
    private static List<Fragment> fragments(FragmentActivity host) {
        // The list is copied so that adding child fragments does not touch the manager's own list.
        // Only one level of children is added; deeper fragments are not collected.
        List<Fragment> all = new ArrayList<>(host.getSupportFragmentManager().getFragments());
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        return all;
    }

    private static View loanPage(MainActivity main) {
        tab(main, R.id.ll_dc);
        View dc = page(main, DCFragment.class);
        TabLayout tabs = dc.findViewById(R.id.tl_home_tab);
        // Waits for the three type tabs before the requests are drained.
        Launch.until(() -> tabs.getTabCount() == 3);
        // Showing the tab may have asked for its contents once more; its pages are those of the
        // last answer.
        requestsEnded();
        // Running the main looper's pending work after the requests end lets the pager pages
        // settle on the last answer before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return dc;
    }

    @Test
    public void loanMarketFillsTypesHotProductsAndOneListPerTab() {
        MainActivity main = main();
        View dc = loanPage(main);
        assertEquals("贷款超市", text(dc, R.id.tv_title));
        assertEquals(View.VISIBLE, dc.findViewById(R.id.cl_loan_market).getVisibility());
        assertEquals("闪电借", text(dc, R.id.tv_loan_1_title));
        assertEquals("利率：0.05%/天", text(dc, R.id.tv_loan_1_interest_rate));
        assertEquals("额度：500元～5000元", text(dc, R.id.tv_loan_1_quota));
        assertEquals("信用通", text(dc, R.id.tv_loan_2_title));
        // Each of the three types has one list with query type all, and the key order comes from
        // the TreeMap.
        assertEquals("{1/all=闪电借 零钱花 周转宝, 2/all=信用通 白领贷 快易借, 3/all=优享分期 安居贷}", lists(main, 3).toString());
        TabLayout tabs = dc.findViewById(R.id.tl_home_tab);
        assertEquals("信用贷款", tabs.getTabAt(1).getText());
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager) dc.findViewById(R.id.vp_home_tab)).getCurrentItem());
        // Selecting tab index 2 moves the pager to item 2 and must store exactly one buried record
        // with key LOAN_3_ALL.
        assertEquals(1, DbUtilsMange.getCount(CustomizeBuriedInfo.class, "buriedKey='LOAN_3_ALL' and buriedName='贷超_3_大额分期'"));

        // riv_1 opens the detail screen for type 1 through the MARK_TYPE extra. The detail
        // screen's own three tabs then split type 1 by query type: all, low and new.
        dc.findViewById(R.id.riv_1).performClick();
        Intent type = next(main);
        assertEquals("1", type.getStringExtra("MARK_TYPE"));
        LoanMaketDetailActivity detail = Robolectric.buildActivity(LoanMaketDetailActivity.class, type).setup().get();
        assertEquals("{1/all=闪电借 零钱花 周转宝, 1/low=零钱花, 1/new=闪电借 周转宝}", lists(detail, 3).toString());
        assertEquals("新品", ((TabLayout) detail.findViewById(R.id.tl_home_tab)).getTabAt(1).getText());
    }

    @Test
    public void aProductOpensItsPageAfterTheLoginCheck() {
        MainActivity main = main();
        View dc = loanPage(main);
        ListView list = null;
        // If several fragments have product type 3, the last one found is kept; its list must
        // reach the two type 3 products.
        for (Fragment f : fragments(main)) {
            if (f instanceof DCContentFragment && "3".equals(((DCContentFragment) f).getProductType())) {
                list = f.getView().findViewById(R.id.lv_loan_product);
            }
        }
        final ListView third = list;
        Launch.until(() -> third.getCount() == 2);
        // Without a login, both the hot product tap and a list row tap lead to LoginActivity. With
        // the token set to expired, the row tap also clears the token to null.
        dc.findViewById(R.id.tv_click_loan_1).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        WebServiceManage.self().setToken("expired");
        third.performItemClick(null, 1, 1);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertNull(WebServiceManage.self().getToken());

        // After loggedIn the same taps open pages. Hot product 2 goes to page/loan/4.html with
        // MARK_SHOW_TITLE true, and row 1 of the type 3 list goes to page/loan/8.html in
        // HtmlActivity.
        loggedIn();
        dc.findViewById(R.id.tv_click_loan_2).performClick();
        Intent hot = next(main);
        assertEquals(RobolectricHost.server().getUrl() + "page/loan/4.html", hot.getStringExtra("MARK_URL"));
        assertTrue(hot.getBooleanExtra("MARK_SHOW_TITLE", false));
        third.performItemClick(null, 1, 1);
        Intent product = next(main);
        assertEquals(HtmlActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(RobolectricHost.server().getUrl() + "page/loan/8.html", product.getStringExtra("MARK_URL"));
        Robolectric.buildActivity(HtmlActivity.class, product).setup();
    }

    @Test
    public void lockedItShowsTheMaskPageOrTheFallbackAndAFailedCheckTheErrorViewWhoseReloadWorks() {
        // In locked mode the tab loads the dc_url page into the WebView, shows the 活动 title and
        // hides the loan market.
        server().getAsJsonObject("app_lock").addProperty("1.2.0", 1);
        MainActivity main = main();
        tab(main, R.id.ll_dc);
        View dc = page(main, DCFragment.class);
        WebView web = dc.findViewById(R.id.wv_html);
        Launch.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(RobolectricHost.server().getUrl() + "page/dc.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("活动", text(dc, R.id.tv_title));
        assertEquals(View.GONE, dc.findViewById(R.id.cl_loan_market).getVisibility());

        // With dc_url removed, a fresh main screen loads an address starting with the JD coupon
        // prefix instead.
        server().remove("dc_url");
        WebView fallback = page(main(), DCFragment.class).findViewById(R.id.wv_html);
        Launch.until(() -> shadowOf(fallback).getLastLoadedUrl() != null);
        assertTrue(shadowOf(fallback).getLastLoadedUrl().startsWith("https://coupon.m.jd.com/union?"));

        // A stopped server makes the check fail and shows the error view. After restart, tv_reload
        // must bring back the three tabs and hide the error view.
        RobolectricHost.server().stop();
        main = main();
        View failed = page(main, DCFragment.class);
        Launch.until(() -> failed.findViewById(R.id.ll_net_error).getVisibility() == View.VISIBLE);
        RobolectricHost.restartServer();
        failed.findViewById(R.id.tv_reload).performClick();
        TabLayout tabs = failed.findViewById(R.id.tl_home_tab);
        Launch.until(() -> tabs.getTabCount() == 3);
        assertEquals(View.GONE, failed.findViewById(R.id.ll_net_error).getVisibility());
    }

    @Test
    public void twoLoanTypesAndOneHotProductStillFillTheMarket() {
        // Drops the third loan type and clears hot on every product except 闪电借. The hot block
        // still shows it, all three lists still fill, and riv_2 opens type 2.
        server().getAsJsonArray("loan_types").remove(2);
        for (JsonElement p : server().getAsJsonArray("loan_products")) {
            if (!"闪电借".equals(p.getAsJsonObject().get("product_name").getAsString())) {
                p.getAsJsonObject().addProperty("hot", 0);
            }
        }
        MainActivity main = main();
        View dc = loanPage(main);
        assertEquals("闪电借", text(dc, R.id.tv_loan_1_title));
        assertEquals("{1/all=闪电借 零钱花 周转宝, 2/all=信用通 白领贷 快易借, 3/all=优享分期 安居贷}", lists(main, 3).toString());
        dc.findViewById(R.id.riv_2).performClick();
        assertEquals("2", next(main).getStringExtra("MARK_TYPE"));
    }

    @Test
    public void comingBackToTheLoanTabShowsTheListsOfTheTabsTheServerNowSends() {
        MainActivity main = main();
        View dc = loanPage(main);
        lists(main, 3);
        // Renames the first served tab and switches its query type to new. Leaving for the me tab
        // and coming back must show it.
        JsonObject first = server().getAsJsonArray("loan_tabs").get(0).getAsJsonObject();
        first.addProperty("name", "新品速贷");
        first.addProperty("query_type", "new");

        tab(main, R.id.ll_me);
        tab(main, R.id.ll_dc);
        TabLayout tabs = dc.findViewById(R.id.tl_home_tab);
        // The wait also checks the first tab's name, because the count is already 3 before the new
        // answer arrives.
        Launch.until(() -> tabs.getTabCount() == 3 && "新品速贷".equals(tabs.getTabAt(0).getText()));
        assertEquals("{1/new=闪电借 周转宝, 2/all=信用通 白领贷 快易借, 3/all=优享分期 安居贷}", lists(main, 3).toString());
    }

    @Test
    public void aFailedImageLeavesTheActivityPageShown() {
        server().getAsJsonObject("app_lock").addProperty("1.2.0", 1);
        MainActivity main = main();
        tab(main, R.id.ll_dc);
        View dc = page(main, DCFragment.class);
        WebView web = dc.findViewById(R.id.wv_html);
        Launch.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Calls the page's WebViewClient directly with a host-lookup error for a dc1.png image
        // request built by the shared helper. The error view must stay hidden, since only the
        // image failed.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, request(RobolectricHost.server().getUrl() + "img/dc1.png", false), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.GONE, dc.findViewById(R.id.ll_net_error).getVisibility());
    }

    /** Records each switch of WebView debugging. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every test using this shadow; the test clears it first.
         */
        static final List<Boolean> switches = new ArrayList<>();

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Only records the requested value; it does not call through to the real method.
            switches.add(enabled);
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void aReleaseBuildOpensNoWebViewToDebuggers() {
        DebuggingWebView.switches.clear();
        MainActivity main = main();
        loanPage(main);
        // The application is not built debuggable. Debugging was switched more than once during
        // loading, and never to true.
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        assertTrue(DebuggingWebView.switches.size() > 1);
        assertFalse(DebuggingWebView.switches.contains(true));
    }
}
