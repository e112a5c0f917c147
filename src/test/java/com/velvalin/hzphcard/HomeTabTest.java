/*
 * Exercises the home page of the main screen against the JSON that server() returns. Each test
 * edits that JSON first, then opens MainActivity with main() and takes the CardFragment page with
 * page(). Launch.until waits for the asynchronous load, and the test then checks views, shown
 * dialogs or the Intent that next() reports. Edits to server() made before main() shape the first
 * load. Edits made later show up only after a refresh or reload, which the refresh and error tests
 * rely on. The helpers read the hot list, the banner and the entry views by id.
 */
package com.velvalin.hzphcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.activity.PreferentialActivity;
import com.velvalin.hzphcard.activity.RegistrationCardActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.fragment.CardFragment;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.youth.banner.Banner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page (CardFragment): what gather-info-new fills, its entries and dialogs.
 */
public class HomeTabTest extends ScreenTest {

    /**
     * Blocks until the hot card list has at least one row, so callers always get a filled list.
     * The no-hot-card test reads the list directly instead, because this wait would never be
     * satisfied there.
     */
    private static ListView hotCards(View home) {
        final ListView list = home.findViewById(R.id.lv_hot_card);
        Launch.until(() -> list.getCount() > 0);
        return list;
    }

    /**
     * Counts the pages of the Banner's inner ViewPager, taking its first child as that pager. The
     * adapter must already be set or getCount throws, which is why the no-hot-card test waits for
     * the adapter before calling this.
     */
    private static int bannerImages(View home) {
        return ((ViewPager) ((Banner) home.findViewById(R.id.banner_img)).getChildAt(0)).getAdapter().getCount();
    }

    /**
     * Unlike LoginTest.tap, this checks neither the enabled nor the clickable state; performClick
     * runs the listener as it is.
     */
    private static void click(View home, int id) {
        home.findViewById(id).performClick();
    }

    @Test
    public void gatherInfoFillsBannerHotCardsAndEntries() {
        MainActivity main = main();
        View home = page(main, CardFragment.class);
        // Six hot rows, three banner images and the three labels are what the default server data
        // yields in unlocked mode.
        assertEquals(6, hotCards(home).getCount());
        assertEquals(3, bannerImages(home));
        assertEquals("办卡", text(home, R.id.tv_card_info));
        assertEquals("进度查询", text(home, R.id.tv_home_progress_inquiry));
        assertEquals("信用卡", text(home, R.id.tv_title));

        // No loggedIn() call precedes this, so tapping the first hot card must land on
        // LoginActivity rather than the card's page.
        hotCards(home).performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void withNoHotCardTheHomePageShowsItsBannerAndAnEmptyListAndStillOffersANewerVersion() {
        // Clearing is_hot on every card empties the hot list. The raised latest_version shows that
        // an empty list still lets the page appear and the update dialog open.
        for (JsonElement card : server().getAsJsonArray("cards")) {
            card.getAsJsonObject().addProperty("is_hot", 0);
        }
        server().addProperty("latest_version", "9.0.0");
        MainActivity main = main();
        View home = page(main, CardFragment.class);
        // Waits on the banner adapter, not on hotCards, whose wait for a first row would never end
        // with no hot cards.
        Launch.until(() -> ((ViewPager) ((Banner) home.findViewById(R.id.banner_img)).getChildAt(0)).getAdapter() != null);
        assertEquals(3, bannerImages(home));
        assertEquals(0, ((ListView) home.findViewById(R.id.lv_hot_card)).getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sv_home).getVisibility());
        assertTrue(dialogWith(R.id.tv_update_right_now).isShowing());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // Logging in first lets the entries open their own screens instead of login. The saved
        // HistoryCity with id 110 is what the offers entry must copy into the static CITY_ID.
        loggedIn();
        DbUtilsMange.save(new HistoryCity(110, "北京", null, null));
        MainActivity main = main();
        View home = page(main, CardFragment.class);
        hotCards(home);

        click(home, R.id.ll_card_preferential);
        Intent offers = next(main);
        assertEquals(PreferentialActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals(Integer.valueOf(110), ClientConstant.CITY_ID);

        click(home, R.id.ll_card);
        Intent cards = next(main);
        assertEquals(RegistrationCardActivity.class.getName(), cards.getComponent().getClassName());

        click(home, R.id.ll_progress_inquiry);
        Intent progress = next(main);
        // The progress entry passes its page address in the MARK_URL extra rather than as Intent
        // data; the locked test checks the other form.
        assertEquals("https://h5.cardapp.example/hyl/bk/list.html", progress.getStringExtra("MARK_URL"));

        // Starting each target activity from the exact Intent it was sent checks that the extras
        // set by the home page are enough for it to set up without throwing.
        Robolectric.buildActivity(PreferentialActivity.class, offers).setup();
        Robolectric.buildActivity(RegistrationCardActivity.class, cards).setup();
        Robolectric.buildActivity(HtmlActivity.class, progress).setup();
    }

    /** A geocoder that places every fix in Shanghai. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        /**
         * Returning true makes Geocoder.isPresent() report a geocoder, so code that checks it goes
         * on to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.SIMPLIFIED_CHINESE);
            address.setLocality("上海市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void cardOffersTakeTheLocatedCityOrAskForOneWithoutAFix() {
        MainActivity main = main();
        View home = page(main, CardFragment.class);
        hotCards(home);
        // Waits for the cached city list before either click, so both clicks run with the city
        // table filled.
        Launch.until(() -> DbUtilsMange.getCount(CityInfo.class, null) > 0);

        // With no last-known location yet, the offers Intent must carry EXTRA_MARK_SHOW_DIALOG set
        // to true.
        click(home, R.id.ll_card_preferential);
        assertTrue(next(main).getBooleanExtra(ClientConstant.EXTRA_MARK_SHOW_DIALOG, false));

        // A GPS fix stamped with the current time, with its provider enabled, lets the second
        // click take the located city. The Intent then has no dialog extra, CITY_ID becomes 685,
        // and LOCATION_CITY is the geocoder's locality without its trailing 市.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(home, R.id.ll_card_preferential);
        assertFalse(next(main).hasExtra(ClientConstant.EXTRA_MARK_SHOW_DIALOG));
        assertEquals(Integer.valueOf(685), ClientConstant.CITY_ID);
        assertEquals("上海", ClientConstant.LOCATION_CITY);
    }

    @Test
    public void pullToRefreshReloadsButNotTwiceWithinFiveSeconds() {
        MainActivity main = main();
        View home = page(main, CardFragment.class);
        final ListView list = hotCards(home);
        final SmartRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        int before = list.getCount();

        // Dropping the hot flag from one card before the first refresh takes the list from before
        // to before - 1; for example, 6 rows become 5.
        server().getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("is_hot", 0);
        refresh.autoRefresh();
        Launch.until(() -> !refresh.isRefreshing());
        assertEquals(before - 1, list.getCount());

        server().getAsJsonArray("cards").get(1).getAsJsonObject().addProperty("is_hot", 0);
        refresh.autoRefresh();
        // Two seconds of main-looper time lie inside the five-second window. The second
        // autoRefresh has already ended by then, and the count stays at before - 1 even though
        // card 1 also lost its flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(refresh.isRefreshing());
        assertEquals(before - 1, list.getCount());
    }

    @Test
    public void aFailedLoadShowsTheNetworkErrorViewWhoseReloadWorks() {
        // Stopping the server before main() makes the first load fail. The error view is shown and
        // the scroll view hidden; after restartServer, tapping tv_reload must refill the list and
        // swap them back.
        RobolectricHost.server().stop();
        MainActivity main = main();
        View home = page(main, CardFragment.class);
        Launch.until(() -> home.findViewById(R.id.ll_net_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.sv_home).getVisibility());

        RobolectricHost.restartServer();
        click(home, R.id.tv_reload);
        hotCards(home);
        assertEquals(View.GONE, home.findViewById(R.id.ll_net_error).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sv_home).getVisibility());
    }

    @Test
    public void lockedHomeShowsTheMaskedGoodsAndItsOrderEntryOpensTheJdOrderPage() {
        // Setting the 1.2.0 entry of app_lock to 1 switches the page to locked mode. There are no
        // banner images and different labels, and the progress entry sends a plain JD order
        // address as Intent data.
        server().getAsJsonObject("app_lock").addProperty("1.2.0", 1);
        MainActivity main = main();
        View home = page(main, CardFragment.class);
        assertEquals(6, hotCards(home).getCount());
        assertEquals(0, bannerImages(home));
        assertEquals("热门商品", text(home, R.id.tv_card_info));
        assertEquals("首页", text(home, R.id.tv_title));

        click(home, R.id.ll_progress_inquiry);
        assertEquals("https://wqs.jd.com/order/orderlist_merge.shtml", next(main).getDataString());
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialogWhoseUpdateDownloadsAndInstalls() throws Exception {
        // A latest_version above the app's version opens the update dialog, whose log text must
        // match update_log from the server.
        server().addProperty("latest_version", "9.0.0");
        MainActivity main = main();
        hotCards(page(main, CardFragment.class));
        View update = dialogWith(R.id.tv_update_right_now).findViewById(R.id.tv_update_right_now);
        assertEquals(server().get("update_log").getAsString(),
                text(update.getRootView(), R.id.tv_update_log));

        // The update tap downloads the package and starts an ACTION_VIEW install Intent with the
        // APK MIME type. Reading the file at the Intent's data path shows that the Intent points
        // at the downloaded bytes.
        update.performClick();
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("placeholder apk 9.0.0",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anOutdatedVersionGetsTheForcedUpdateWhichTheBackKeyDoesNotClose() {
        // Raising min_version forces the update at start. The wait goes through ShadowDialog
        // directly because no page is opened here, and the forced dialog hides iv_close and stays
        // open after onBackPressed.
        server().addProperty("min_version", "8.0.0");
        main();
        Launch.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_update_right_now) != null));
        Dialog forced = dialogWith(R.id.tv_update_right_now);
        assertEquals(View.GONE, forced.findViewById(R.id.iv_close).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void theHomeDialogOpensItsPageAfterTheLoginCheck() {
        // SHOW_AD is cleared and the user logged in before main(). The home dialog holding
        // iv_ad_img must then open HtmlActivity with the page/adv/21.html address, passing the
        // login check.
        ClientConstant.SHOW_AD = false;
        loggedIn();
        MainActivity main = main();
        hotCards(page(main, CardFragment.class));
        dialogWith(R.id.iv_ad_img).findViewById(R.id.iv_ad_img).performClick();
        Intent page = next(main);
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(RobolectricHost.server().getUrl() + "page/adv/21.html", page.getStringExtra("MARK_URL"));
    }
}
