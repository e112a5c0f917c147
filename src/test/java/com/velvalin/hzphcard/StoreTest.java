/*
 * Exercises the shop offer screen, the list of a brand's other shops and the map screen against
 * served shop data. Most tests open the offer screen through open, which sets the city in
 * ClientConstant, can supply a fresh location fix, starts StoreDetailActivity with shop, brand and
 * name extras, and waits until the first bank tab's page exists. The tabs and page helpers read
 * the TabLayout labels and the pager's fragment views; row and text come from PreferentialTest.
 * Activities the screens start are caught through Robolectric's shadow and checked by class and
 * extras, except where a test builds the next screen from the captured intent.
 */
package com.velvalin.hzphcard;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.google.gson.JsonElement;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.velvalin.hzphcard.adapter.DiscountStoreAdapter;
import com.velvalin.hzphcard.activity.BankCardListActivity;
import com.velvalin.hzphcard.activity.DiscountStoreActivity;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MapLocationActivity;
import com.velvalin.hzphcard.activity.StoreDetailActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.velvalin.hzphcard.PreferentialTest.row;
import static com.velvalin.hzphcard.PreferentialTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shop's offers, the brand's other shops and the map.
 */
public class StoreTest extends AppTest {

    @Test
    public void aShopHasATabPerBankOfferWithItsDetailsAndTheShopsAddressDistanceAndPhone() {
        // located is true, so a distance can be computed from the fix.
        StoreDetailActivity detail = open(1001, 101, "悦享咖啡(徐家汇店)", true);
        // There is one tab per bank with an offer at this shop, in the served order.
        assertEquals(Arrays.asList("招行", "浦发", "工行"), tabs(detail));
        assertEquals("悦享咖啡(徐家汇店)", text(detail, R.id.title));
        // tv_bank shows the full name of the selected tab's bank. It follows the selection, as the
        // switch to the third tab later shows.
        assertEquals("招商银行", text(detail, R.id.tv_bank));
        View page = page(detail, 0);
        assertEquals("周三刷招行卡咖啡第二杯半价", text(page, R.id.tv_title));
        assertEquals("活动时间 2025-01-01～2027-12-31", text(page, R.id.tv_time));
        ViewGroup tags = page.findViewById(R.id.fl_tags);
        assertEquals("每周三", text(tags.getChildAt(1), R.id.tv_card_tag));
        assertEquals("上海市徐汇区漕溪北路88号", text(page, R.id.tv_address));
        // The pattern accepts only a whole number of metres, for example 距离您120m. Far shops in the
        // other-shops list are given in km instead.
        assertTrue(text(page, R.id.tv_distance).matches("距离您\\d+m"));
        assertTrue(text(page, R.id.tv_event_details).startsWith("活动对象："));

        // The phone button starts a dial intent, not a call, with the shop's number as a tel: URI.
        page.findViewById(R.id.iv_call_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-64260001", dial.getDataString());
        // The location row starts the map screen and passes the shop's latitude as the MARK_LAT
        // extra.
        page.findViewById(R.id.rl_location).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(31.1948, map.getDoubleExtra("MARK_LAT", 0), 1e-9);
        // The other-shops row starts DiscountStoreActivity.
        page.findViewById(R.id.rl_other).performClick();
        assertEquals(DiscountStoreActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        ((TabLayout) detail.findViewById(R.id.tl_bank_tab)).getTabAt(2).select();
        assertEquals("中国工商银行", text(detail, R.id.tv_bank));
        // INVISIBLE rather than GONE means the arrow still keeps its space in the layout.
        assertEquals(View.INVISIBLE, page(detail, 2).findViewById(R.id.iv_arrow).getVisibility());
    }

    @Test
    public void aRebuiltScreenShowsTheSameOffers() {
        // The screen is built by hand with no location fix, so only the city fields are set.
        ClientConstant.CITY_ID = 685;
        ClientConstant.CITY_NAME = "上海";
        Intent intent = new Intent().putExtra("MARK_SHOP_ID", 1001).putExtra("MARK_BRAND_ID", 101).putExtra("MARK_BRAND_NAME", "悦享咖啡(徐家汇店)");
        ActivityController<StoreDetailActivity> screen = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup();
        Launch.until(() -> page(screen.get(), 0) != null);

        // recreate destroys the activity and builds a new one, as on a configuration change. The
        // new instance has to show the three tabs again, so the test waits for them.
        screen.recreate();
        // After recreate, screen.get() returns the new instance, so it has to be read after the
        // call.
        final StoreDetailActivity rebuilt = screen.get();
        Launch.until(() -> tabs(rebuilt).size() == 3);
        View page = page(rebuilt, 0);
        assertEquals("周三刷招行卡咖啡第二杯半价", text(page, R.id.tv_title));
        assertEquals("活动时间 2025-01-01～2027-12-31", text(page, R.id.tv_time));
        assertEquals("上海市徐汇区漕溪北路88号", text(page, R.id.tv_address));
    }

    @Test
    public void applyForCardChecksTheLoginThenOpensTheBanksApplyPageOrItsCardList() {
        // With no login, the apply row starts LoginActivity.
        StoreDetailActivity detail = open(1001, 101, "悦享咖啡(徐家汇店)", false);
        detail.findViewById(R.id.rl_bank_apply).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // After login, the first tab's bank opens its apply web page. The second tab's bank opens
        // its card list with bank id 5 instead.
        PreferentialTest.login("10001");
        detail.findViewById(R.id.rl_bank_apply).performClick();
        // The apply page is started only after a server answer, so the test waits for a started
        // activity before taking it.
        Launch.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("MARK_URL").endsWith("page/bank/1.html"));

        ((TabLayout) detail.findViewById(R.id.tl_bank_tab)).getTabAt(1).select();
        detail.findViewById(R.id.rl_bank_apply).performClick();
        Intent cards = shadowOf(detail).getNextStartedActivity();
        assertEquals(BankCardListActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals(5, cards.getIntExtra("MARK_BANK_ID", 0));

        // At shop 1008 the third tab's bank has its apply row GONE, so that tab offers no way to
        // apply.
        StoreDetailActivity other = open(1008, 103, "蜀香火锅(陆家嘴店)", false);
        ((TabLayout) other.findViewById(R.id.tl_bank_tab)).getTabAt(2).select();
        assertEquals("中信银行", text(other, R.id.tv_bank));
        assertEquals(View.GONE, other.findViewById(R.id.rl_bank_apply).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndReloadBringsTheTabs() {
        // The server is stopped before the screen is built, so the first load fails and the error
        // view appears.
        RobolectricHost.server().stop();
        ClientConstant.CITY_ID = 685;
        Intent intent = new Intent().putExtra("MARK_SHOP_ID", 1002).putExtra("MARK_BRAND_ID", 101).putExtra("MARK_BRAND_NAME", "悦享咖啡(陆家嘴店)");
        final StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        final View error = detail.findViewById(R.id.ll_net_error);
        Launch.until(() -> error.getVisibility() == View.VISIBLE);
        // The server is back before reload is tapped. This shop has only two tabs.
        RobolectricHost.restartServer();
        error.findViewById(R.id.tv_reload).performClick();
        Launch.until(() -> page(detail, 0) != null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(Arrays.asList("招行", "浦发"), tabs(detail));
    }

    @Test
    public void theBrandsOtherShopsListTheirAddressDistanceAndACallButtonAndOpenTheMap() {
        StoreDetailActivity detail = open(1001, 101, "悦享咖啡(徐家汇店)", true);
        // The intent the other-shops row started is used to build the list screen, so the extras
        // it carries reach DiscountStoreActivity.
        page(detail, 0).findViewById(R.id.rl_other).performClick();
        DiscountStoreActivity stores = Robolectric.buildActivity(DiscountStoreActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = stores.findViewById(R.id.lv_store);
        // The brand's two other shops are listed. The opened shop is not among them.
        assertEquals(2, list.getCount());
        View lujiazui = row(list, 0);
        assertEquals("悦享咖啡(陆家嘴店)", text(lujiazui, R.id.tv_name));
        assertEquals("上海市浦东新区陆家嘴环路1000号", text(lujiazui, R.id.tv_address));
        // This shop is far from the fix, so its distance ends in km.
        assertTrue(text(lujiazui, R.id.tv_distance).endsWith("km"));
        // getCreatedFromResId shows which drawable the button got: the normal phone icon when the
        // shop has a number, the disabled icon otherwise.
        assertEquals(R.mipmap.icon_phone, shadowOf(((ImageView) lujiazui.findViewById(R.id.iv_call_phone)).getDrawable()).getCreatedFromResId());
        View noPhone = row(list, 1);
        assertEquals(R.mipmap.icon_disabled_phone, shadowOf(((ImageView) noPhone.findViewById(R.id.iv_call_phone)).getDrawable()).getCreatedFromResId());
        // Tapping the disabled button starts nothing.
        noPhone.findViewById(R.id.iv_call_phone).performClick();
        assertEquals(null, shadowOf(stores).getNextStartedActivity());

        lujiazui.findViewById(R.id.iv_call_phone).performClick();
        assertEquals("tel:021-58880002", shadowOf(stores).getNextStartedActivity().getDataString());
        // A row click opens the map and passes the shop's title and coordinates as extras.
        list.performItemClick(lujiazui, 0, 0);
        Intent map = shadowOf(stores).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("悦享咖啡(陆家嘴店)", map.getStringExtra("MARK_TITLE"));
        assertEquals(121.5021, map.getDoubleExtra("MARK_LNG", 0), 1e-9);
    }

    @Test
    public void aStoreMadeWithoutADistanceIsListedWithoutOne() {
        // Built without an intent, the list screen still has its adapter, so a row can be added to
        // it directly.
        DiscountStoreActivity stores = Robolectric.buildActivity(DiscountStoreActivity.class).setup().get();
        ListView list = stores.findViewById(R.id.lv_store);
        DiscountStoreAdapter adapter = (DiscountStoreAdapter) list.getAdapter();
        // The last constructor argument is the distance. A null distance is shown as an empty
        // string.
        adapter.addItem(new DiscountStoreAdapter.DiscountStore("悦享咖啡(静安寺店)", "上海市静安区南京西路1601号", "021-62480003", null));
        View store = row(list, adapter.getCount() - 1);
        assertEquals("悦享咖啡(静安寺店)", text(store, R.id.tv_name));
        assertEquals("", text(store, R.id.tv_distance));
    }

    @Test
    public void theMapCentresOnTheShopWithItsMarkerTitleAndAddress() {
        Intent intent = new Intent()
                .putExtra("MARK_TITLE", "悦享咖啡(陆家嘴店)")
                .putExtra("MARK_ADDRESS", "上海市浦东新区陆家嘴环路1000号（近东方明珠地铁站2号口）")
                .putExtra("MARK_LAT", 31.2385)
                .putExtra("MARK_LNG", 121.5021);
        // The map screen works from the extras alone. The camera centres on MARK_LAT and MARK_LNG
        // at zoom 17, and the first marker carries the title and the address.
        MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        assertEquals(31.2385, aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, aMap.getCameraPosition().zoom, 0);
        Marker marker = aMap.getMapScreenMarkers().get(0);
        assertEquals(121.5021, marker.getPosition().longitude, 1e-9);
        assertEquals("悦享咖啡(陆家嘴店)", marker.getTitle());
        // The snippet is the address cut to its first 20 characters, ending at 近东, followed by
        // "...".
        assertEquals("上海市浦东新区陆家嘴环路1000号（近东...", marker.getSnippet());
        // The info window is open from the start, so the title and snippet show without a tap.
        assertTrue(marker.isInfoWindowShown());
        assertEquals("悦享咖啡(陆家嘴店)", text(map, R.id.title));
    }

    @Test
    public void aFixWithoutACityStillLoadsTheShopsOffers() {
        // PreferentialTest.fix supplies a position. With located false, open leaves the location
        // city unset, yet all three tabs still load.
        PreferentialTest.fix(31.1950, 121.4380);
        StoreDetailActivity detail = open(1001, 101, "悦享咖啡(徐家汇店)", false);
        assertEquals(Arrays.asList("招行", "浦发", "工行"), tabs(detail));
    }

    @Test
    public void aShopWithoutCoordinatesDoesNotOpenTheMap() {
        // Shop 1003 loses its coordinates in the served data before any screen loads.
        for (JsonElement shop : server().getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("id").getAsInt() == 1003) {
                shop.getAsJsonObject().remove("latitude");
                shop.getAsJsonObject().remove("longitude");
            }
        }
        StoreDetailActivity detail = open(1001, 101, "悦享咖啡(徐家汇店)", true);
        page(detail, 0).findViewById(R.id.rl_other).performClick();
        DiscountStoreActivity stores = Robolectric.buildActivity(DiscountStoreActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = stores.findViewById(R.id.lv_store);
        // Row 1 is that shop, so clicking it starts nothing, while row 0 still opens the map.
        assertEquals("悦享咖啡(五角场店)", text(row(list, 1), R.id.tv_name));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(null, shadowOf(stores).getNextStartedActivity());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(MapLocationActivity.class.getName(), shadowOf(stores).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** A shop's offer screen as a shop row opens it; with a position, the one of a fresh fix in the city. */
    private static StoreDetailActivity open(int shop, int brand, String name, boolean located) {
        // The city is always set, but the location fields only when located is true.
        // LAST_LOCATION_TIME is set to now so the fix is a fresh one.
        ClientConstant.CITY_ID = 685;
        ClientConstant.CITY_NAME = "上海";
        if (located) {
            ClientConstant.LOCATION_CITY = "上海";
            ClientConstant.LATITUDE = 31.1950;
            ClientConstant.LONGITUDE = 121.4380;
            ClientConstant.LAST_LOCATION_TIME = System.currentTimeMillis();
        }
        Intent intent = new Intent().putExtra("MARK_SHOP_ID", shop).putExtra("MARK_BRAND_ID", brand).putExtra("MARK_BRAND_NAME", name);
        final StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        // The first tab's page exists only once the offers have arrived, so every read after this
        // sees loaded data.
        Launch.until(() -> page(detail, 0) != null);
        return detail;
    }

    private static List<String> tabs(StoreDetailActivity detail) {
        TabLayout tabs = detail.findViewById(R.id.tl_bank_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    private static View page(StoreDetailActivity detail, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds a tab's fragment without reaching into the adapter. It returns null while that
        // page has not been made.
        Fragment f = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_bank_tab + ":" + tab);
        return f == null ? null : f.getView();
    }
}
