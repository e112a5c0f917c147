/*
 * Drives the offer screen end to end under Robolectric against the test host's fake server. Each
 * test sets the static current city, and for login cases the token and user fields, before
 * building PreferentialActivity. Loading happens off the main thread, so each test then waits with
 * Launch.until for a tab's list to reach an expected row count. The helpers find a tab's fragment
 * by its pager tag, open the filter popup, fake the keyboard by shrinking the display, and send
 * scroll and pull gestures. server() is edited in place to change what later requests return.
 */
package com.velvalin.hzphcard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.hzphcard.activity.CitySelectActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.activity.PreferentialActivity;
import com.velvalin.hzphcard.activity.StoreDetailActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.db.JsonInfo;
import com.velvalin.hzphcard.common.util.AmapLocationUtil;
import com.velvalin.hzphcard.fragment.PreferentialContentFragment;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WebServiceManage;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.xutils.cache.DiskCacheEntity;
import org.xutils.config.DbConfigs;
import org.xutils.x;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bank offers at shops: the offer screen with its filters, and the shop list of each tab.
 */
public class PreferentialTest extends AppTest {
    /** The app keeps shop lists 5 s in xUtils' disk cache, which outlives a test's app. */
    @Before
    public void noCachedShopLists() throws Exception {
        // Deletes every entry in the HTTP cache table before each test, so the row counts below
        // come from the fake server's current data.
        x.getDb(DbConfigs.HTTP.getConfig()).delete(DiskCacheEntity.class);
    }

    @Test
    public void homeEntryOpensTheOffersOfTheChosenCityWithATabPerCategory() {
        // Stores a history city with id 685, so the home screen starts with it chosen; the offer
        // screen must then show its name in the header.
        DbUtilsMange.save(new HistoryCity(685, "上海", null, null));
        MainActivity main = Launch.mainScreen();
        main.findViewById(R.id.ll_card_preferential).performClick();
        // The home entry only starts an intent; building the activity from that same intent checks
        // the screen as home launches it, extras included.
        PreferentialActivity p = Robolectric.buildActivity(PreferentialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("上海", text(p, R.id.tv_city));
        // The all tab must reach 15 rows, the fake server's first page for this city (the
        // load-more test shows a second page of 3).
        ListView all = rows(p, 0, 15);
        assertEquals(Arrays.asList("全部", "美食", "购物", "休闲娱乐", "丽人", "出行"), tabs(p));
        assertEquals("悦享咖啡(徐家汇店)", text(row(all, 0), R.id.tv_preferential_name));
        assertEquals("徐家汇", text(row(all, 0), R.id.tv_distance));
        // By now the pager has created the sixth and last tab's fragment, and it is a shop list
        // like the others.
        assertTrue(fragment(p, 5) instanceof PreferentialContentFragment);

        ((TabLayout) p.findViewById(R.id.tl_home_tab)).getTabAt(2).select();
        // Selecting tab 2 loads that category's own list of 4 rows instead of keeping the all
        // tab's 15.
        ListView shopping = rows(p, 2, 4);
        assertEquals("优品衣橱(徐家汇店)", text(row(shopping, 0), R.id.tv_preferential_name));
    }

    @Test
    public void filterDrawerListsTheCitysDistrictsAndTheBanksAndConfirmAppliesThem() {
        PreferentialActivity p = open();
        rows(p, 0, 15);
        PopupWindow drawer = drawer(p);
        // Both grids live in the popup's content view, not in the activity, so they are looked up
        // there.
        AdapterView<?> districts = drawer.getContentView().findViewById(R.id.gv_business_district);
        AdapterView<?> banks = drawer.getContentView().findViewById(R.id.gv_bank);
        assertEquals(Arrays.asList("全城", "徐家汇", "陆家嘴", "南京西路", "五角场", "静安寺", "中山公园"), texts(districts));
        // The bank grid opens with the my-banks cell and two empty cells before the six banks, so
        // the first real bank sits at position 3.
        assertEquals(Arrays.asList("我的银行", "", "", "招行", "工行", "建行", "交行", "浦发", "中信"), texts(banks));

        // Position 1 is the first district after the whole-city cell, and position 3 is the first
        // bank after the placeholders.
        click(districts, 1);
        click(banks, 3);
        drawer.getContentView().findViewById(R.id.tv_confirm).performClick();
        // Confirm closes the drawer and reloads with the district and bank as filters: 15 rows
        // drop to 2, and each row's offer list keeps only the chosen bank's offer.
        assertFalse(drawer.isShowing());
        ListView list = rows(p, 0, 2);
        assertEquals("悦享咖啡(徐家汇店)", text(row(list, 0), R.id.tv_preferential_name));
        assertEquals("星光影城(徐家汇店)", text(row(list, 1), R.id.tv_preferential_name));
        ListView offers = row(list, 0).findViewById(R.id.lv_preferential_infos);
        assertEquals(1, offers.getCount());
        assertEquals("招行", text(row(offers, 0), R.id.tv_bank_name));
    }

    @Test
    public void myBanksAsksForLoginThenSelectsTheFollowedBanksFetchedOnceAndCachedAfter() {
        PreferentialActivity p = open();
        rows(p, 0, 15);
        PopupWindow drawer = drawer(p);
        // Position 0 is the my-banks cell; with no user logged in it closes the drawer and starts
        // the login screen instead of selecting anything.
        click((AdapterView<?>) drawer.getContentView().findViewById(R.id.gv_bank), 0);
        assertFalse(drawer.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // Registers user 10001 on the fake server as following banks 1 and 3 and sets the app's
        // static login fields; no login screen is driven.
        login("10001", 1, 3);
        drawer = drawer(p);
        final AdapterView<?> banks = drawer.getContentView().findViewById(R.id.gv_bank);
        click(banks, 0);
        // The followed banks arrive asynchronously, so the test waits until three cells look
        // chosen: the my-banks cell plus banks 1 and 3.
        Launch.until(() -> selected(banks).size() == 3);
        assertEquals(Arrays.asList("我的银行", "招行", "建行"), selected(banks));
        // The fetched ids are stored as a JSON string keyed by the stored username.
        assertEquals("[1,3]", DbUtilsMange.getBean(JsonInfo.class, "userId='13800000000'").getJson());
        drawer.getContentView().findViewById(R.id.tv_confirm).performClick();
        // With those two banks as filter, 13 of the 15 rows remain.
        rows(p, 0, 13);

        // Emptying the user's list on the server shows that the next opening reads the cached ids:
        // the selection still holds both banks.
        server().getAsJsonObject("focused_banks").add("10001", new JsonArray());
        final AdapterView<?> again = drawer(p).getContentView().findViewById(R.id.gv_bank);
        assertEquals(Arrays.asList("我的银行", "招行", "建行"), selected(again));
        // A second tap on my banks clears the selection, and a third restores it from the cache
        // without the server.
        click(again, 0);
        Launch.until(() -> selected(again).isEmpty());
        click(again, 0);
        Launch.until(() -> selected(again).size() == 3);
    }

    @Test
    public void myBanksOfAUserWithoutAStoredNameAreReadBackFromTheCache() {
        login("10001", 1, 3);
        // With the username null, the cache row has a null userId, and after three taps there must
        // still be exactly one such row, as the count below checks.
        ClientConstant.CURRENT_USERNAME = null;
        PreferentialActivity p = open();
        rows(p, 0, 15);
        final AdapterView<?> banks = drawer(p).getContentView().findViewById(R.id.gv_bank);
        click(banks, 0);
        Launch.until(() -> selected(banks).size() == 3);
        click(banks, 0);
        Launch.until(() -> selected(banks).isEmpty());
        click(banks, 0);
        Launch.until(() -> selected(banks).size() == 3);
        assertEquals(Arrays.asList("我的银行", "招行", "建行"), selected(banks));
        assertEquals(1, DbUtilsMange.getCount(JsonInfo.class, "userId is null"));
    }

    @Test
    public void theKeywordAppliesWhenTheKeyboardClosesAndTheClearIconDropsIt() {
        PreferentialActivity p = open();
        rows(p, 0, 15);
        ((TabLayout) p.findViewById(R.id.tl_home_tab)).getTabAt(1).select();
        rows(p, 1, 10);
        EditText search = p.findViewById(R.id.et_search);
        // Simulates the keyboard opening, so the text change below happens while it is up.
        keyboard(p, true);
        search.setText(" 火锅 ");
        // While the keyboard is up, the typed text is not yet the active keyword.
        assertEquals("", ClientConstant.KEYWORDS);
        // Closing the keyboard trims the text, makes it the keyword, jumps back to the all tab and
        // reloads it with 3 matches.
        keyboard(p, false);
        assertEquals("火锅", search.getText().toString());
        assertEquals(0, ((TabLayout) p.findViewById(R.id.tl_home_tab)).getSelectedTabPosition());
        ListView list = rows(p, 0, 3);
        assertEquals("蜀香火锅(静安寺店)", text(row(list, 0), R.id.tv_preferential_name));

        // With text in the box the search icon is hidden; the clear icon empties the box, and the
        // all tab reloads its full 15 rows.
        assertEquals(View.GONE, p.findViewById(R.id.iv_search).getVisibility());
        p.findViewById(R.id.iv_clear_edit_text).performClick();
        assertEquals("", search.getText().toString());
        rows(p, 0, 15);
    }

    @Test
    public void theCityEntryOpensThePickerAndTheChosenCityComesBack() {
        PreferentialActivity p = open();
        rows(p, 0, 15);
        p.findViewById(R.id.ll_city_select).performClick();
        // The picker is started for a result with the city request code, so the chosen city comes
        // back through the result callback.
        ShadowActivity.IntentForResult picker = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(CitySelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(ClientConstant.REQUEST_SELECT_CITY, picker.requestCode);
        final CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, picker.intent).setup().get();
        final AdapterView<?> hot = cities.findViewById(R.id.gv_hot_city);
        // The hot city grid fills asynchronously; five cells are expected before the first is
        // tapped.
        Launch.until(() -> hot.getCount() == 5);
        click(hot, 0);
        assertTrue(cities.isFinishing());

        // Delivers the picker's result to the offer screen; the header must then show the picked
        // city, and the list reloads with 3 rows.
        shadowOf(p).receiveResult(picker.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("北京", text(p, R.id.tv_city));
        rows(p, 0, 3);
    }

    @Test
    public void rowsShowTheOffersCollapsedToThreeExpandOnTheArrowAndOpenTheShop() {
        // Adds offers from banks 3 and 4 to brand 101 on the fake server, so its first row holds
        // five offers, two more than the three shown collapsed.
        JsonArray acts = server().getAsJsonArray("acts");
        for (int bank = 3; bank <= 4; bank++) {
            JsonObject act = new JsonObject();
            act.addProperty("id", 90 + bank);
            act.addProperty("bank_id", bank);
            act.addProperty("brand_id", 101);
            act.addProperty("title", "卡" + bank + " 咖啡立减");
            act.add("discount", new JsonArray());
            acts.add(act);
        }
        PreferentialActivity p = open();
        ListView list = rows(p, 0, 15);
        View first = row(list, 0);
        ListView offers = first.findViewById(R.id.lv_preferential_infos);
        assertEquals(3, offers.getCount());
        assertEquals("周三刷招行卡咖啡第二杯半价", text(row(offers, 0), R.id.tv_per_info));
        // The arrow expands the row to all five offers, the fifth being the added bank 4 offer.
        first.findViewById(R.id.iv_arrow).performClick();
        assertEquals(5, offers.getCount());
        assertEquals("交行", text(row(offers, 4), R.id.tv_bank_name));
        // Scrolled off and bound to another row's view, the row stays expanded.
        View again = list.getAdapter().getView(0, row(list, 1), list);
        assertEquals(5, ((ListView) again.findViewById(R.id.lv_preferential_infos)).getCount());
        first.findViewById(R.id.iv_arrow).performClick();
        assertEquals(3, offers.getCount());
        // Row 3 has no more than the collapsed number of offers, so it shows no arrow.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.iv_arrow).getVisibility());

        // A row click starts the shop detail screen with the shop id, brand id and brand name as
        // extras.
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(p).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("MARK_SHOP_ID", 0));
        assertEquals(101, detail.getIntExtra("MARK_BRAND_ID", 0));
        assertEquals("悦享咖啡(徐家汇店)", detail.getStringExtra("MARK_BRAND_NAME"));
    }

    @Test
    public void loadMoreAddsPagesUntilTheLastAndPullingRefreshesTheFirst() {
        PreferentialActivity p = open();
        final ListView list = rows(p, 0, 15);
        // Selecting the last row triggers load more; the second page adds 3 rows, 15 + 3 = 18.
        scrollToEnd(list);
        Launch.until(() -> list.getCount() == 18);
        scrollToEnd(list);
        // Scrolling to the end again asks past the last page; two seconds of main looper time let
        // the end-of-list toast appear, and the count stays 18.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经是最后一页了哦", ShadowToast.getTextOfLatestToast());
        assertEquals(18, list.getCount());

        // Pulling down reloads only the first page, so the list goes back to 15 rows.
        pull(list);
        Launch.until(() -> list.getCount() == 15);
    }

    @Test
    public void noResultAndErrorViewsAndTheirReload() {
        // With the server stopped, the first load fails and the screen-level error view appears;
        // reload after a restart brings the 15 rows.
        RobolectricHost.server().stop();
        PreferentialActivity p = open();
        final View error = p.findViewById(R.id.ll_net_error);
        Launch.until(() -> error.getVisibility() == View.VISIBLE);
        RobolectricHost.restartServer();
        error.findViewById(R.id.tv_reload).performClick();
        rows(p, 0, 15);

        // A failure inside a tab shows that tab's own error view and hides its list.
        RobolectricHost.server().stop();
        ((TabLayout) p.findViewById(R.id.tl_home_tab)).getTabAt(1).select();
        final View listError = fragment(p, 1).getView().findViewById(R.id.ll_net_error);
        Launch.until(() -> listError.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment(p, 1).getView().findViewById(R.id.lv_preferential_info).getVisibility());
        RobolectricHost.restartServer();
        listError.findViewById(R.id.tv_reload).performClick();
        rows(p, 1, 10);

        // A keyword with no matches shows the all tab's not-found view and hides its list.
        keyboard(p, true);
        ((EditText) p.findViewById(R.id.et_search)).setText("没有这家店");
        keyboard(p, false);
        final View none = fragment(p, 0).getView().findViewById(R.id.nsv_no_found);
        Launch.until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment(p, 0).getView().findViewById(R.id.lv_preferential_info).getVisibility());
    }

    @Test
    public void aFixWithoutACityStillLoadsTheListAndPullingEndsItsRefresh() {
        // Gives the device a last known position before opening; the list must still load, and the
        // refresh indicator must stop both on open and after a pull.
        fix(31.2304, 121.4737);
        PreferentialActivity p = open();
        final ListView list = rows(p, 0, 15);
        final RefreshLayout refresh = (RefreshLayout) list.getParent();
        Launch.until(() -> !refresh.isRefreshing());
        pull(list);
        Launch.until(() -> !refresh.isRefreshing());
        assertEquals(15, list.getCount());
    }

    @Test
    public void leavingBeforeTheFirstFixStopsLocating() {
        ClientConstant.CITY_ID = 685;
        ClientConstant.CITY_NAME = "上海";
        ActivityController<PreferentialActivity> screen = Robolectric.buildActivity(PreferentialActivity.class).create().start().resume();
        // Building without setup leaves the screen before any fix arrives, with the location
        // utility running.
        assertTrue(AmapLocationUtil.isRuning());
        screen.get().findViewById(R.id.iv_back).performClick();
        screen.pause().stop().destroy();
        // Back followed by destroy must leave the location utility stopped.
        assertFalse(AmapLocationUtil.isRuning());
    }

    @Test
    public void afterARecreationTheTabsShowTheirOwnShopsAndTheClearIconReloads() {
        ClientConstant.CITY_ID = 685;
        ClientConstant.CITY_NAME = "上海";
        ActivityController<PreferentialActivity> screen = Robolectric.buildActivity(PreferentialActivity.class).setup();
        rows(screen.get(), 0, 15);
        // Recreation rebuilds the activity and its fragments; the restored tabs must load their
        // own rows, 15 for the all tab and 4 for tab 2, not each other's.
        PreferentialActivity p = screen.recreate().get();
        rows(p, 0, 15);
        p.findViewById(R.id.iv_clear_edit_text).performClick();
        rows(p, 0, 15);
        ((TabLayout) p.findViewById(R.id.tl_home_tab)).getTabAt(2).select();
        rows(p, 2, 4);
    }

    // ---- helpers ----

    /** The device's last position, one the geocoder names no city for. */
    static void fix(double latitude, double longitude) {
        // Grants both location permissions to the app, so the screen can read the position without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow location manager returns this as the GPS provider's last known location; no
        // location updates are sent.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The offer screen as the home entry opens it once a city is known. */
    static PreferentialActivity open() {
        // Sets the static city fields the screen reads on create; 685 and its name match the
        // history city the home test stores.
        ClientConstant.CITY_ID = 685;
        ClientConstant.CITY_NAME = "上海";
        return Robolectric.buildActivity(PreferentialActivity.class).setup().get();
    }

    static void login(String userId, int... focused) {
        // The fake server maps the token "token"+userId to the user, and the same token goes to
        // the web service manager, so requests count as that user's.
        server().getAsJsonObject("tokens").addProperty("token" + userId, userId);
        JsonArray ids = new JsonArray();
        for (int id : focused) {
            ids.add(id);
        }
        // Followed ids are stored per user on the server: login("10001", 1, 3) stores [1,3], the
        // JSON the my-banks test later finds cached.
        server().getAsJsonObject("focused_banks").add(userId, ids);
        WebServiceManage.self().setToken("token" + userId);
        ClientConstant.CURRENT_USER_ID = userId;
        // The username set here is the key under which the followed banks are cached.
        ClientConstant.CURRENT_USERNAME = "13800000000";
    }

    static Fragment fragment(PreferentialActivity p, int tab) {
        ViewPager pager = p.findViewById(R.id.vp_home_tab);
        // FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>, so this
        // finds a tab's fragment without the adapter; it returns null until the pager creates it.
        return p.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
    }

    /** The shop list of a tab once it holds the given number of rows. */
    static ListView rows(final PreferentialActivity p, final int tab, final int count) {
        // Waits first for the fragment and its view, since the pager creates tabs as they come
        // near the current one.
        Launch.until(() -> fragment(p, tab) != null && fragment(p, tab).getView() != null);
        final ListView list = fragment(p, tab).getView().findViewById(R.id.lv_preferential_info);
        // Visibility is part of the wait, so a list hidden behind an error or no-result view never
        // counts as loaded.
        Launch.until(() -> list.getVisibility() == View.VISIBLE && list.getCount() == count);
        return list;
    }

    static List<String> tabs(PreferentialActivity p) {
        TabLayout tabs = p.findViewById(R.id.tl_home_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    static PopupWindow drawer(PreferentialActivity p) {
        // The filter entry shows the drawer as a popup; the shadow application records the latest
        // popup, and the wait makes sure it is showing.
        p.findViewById(R.id.ll_filter).performClick();
        Launch.until(() -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Shows or hides the soft keyboard: the window's visible frame loses or regains its lower half. */
    static void keyboard(PreferentialActivity p, boolean shown) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = p.getWindow().getDecorView().getHeight();
        // For example, a decor view 800 pixels high sets the display to 400 when the keyboard is
        // shown.
        display.setHeight(shown ? height / 2 : height);
        // Requesting layout and idling the main looper lets the changed frame reach the screen's
        // listeners before this returns.
        p.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void scrollToEnd(ListView list) {
        // Selecting the last row and idling lets the list's scroll handling ask for the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back at the top, a finger drags the list down by half a screen and lets go. */
    static void pull(ListView list) {
        // The pull starts from the top of the list.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = (View) list.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves from y 60 to 630 in steps of 30, twenty moves in all, after a down at 50 and
        // before an up at 650.
        for (int y = 60; y <= 650; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        // Advances the main looper one second, so the work scheduled after the release runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static View row(AdapterView<?> list, int i) {
        // Binds a fresh view for position i with no convert view, so it shows the adapter's
        // current data rather than what is on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static void click(AdapterView<?> list, int i) {
        // Fires the item click the way a tap on the list would, passing i as both the position and
        // the id.
        list.performItemClick(row(list, i), i, i);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> texts(AdapterView<?> grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid cell's view is itself a TextView.
            names.add(((TextView) row(grid, i)).getText().toString());
        }
        return names;
    }

    /** The names of the drawn cells with the chosen (orange) look. */
    static List<String> selected(AdapterView<?> grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            TextView cell = (TextView) row(grid, i);
            // A cell counts as chosen when its text colour equals the whiteA colour resource.
            if (cell.getCurrentTextColor() == android.support.v4.content.ContextCompat.getColor(grid.getContext(), R.color.whiteA)) {
                names.add(cell.getText().toString());
            }
        }
        return names;
    }
}
