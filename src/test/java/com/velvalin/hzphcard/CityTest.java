/*
 * Tests the city picker (CitySelectActivity) and location lookup under Robolectric, with a shadow
 * Geocoder whose answer is the static CityGeocoder.city. fix() grants location permission and sets
 * a last known GPS position, locate() lets the delayed lookup run, and open() waits for the twelve
 * cached cities before returning the picker. A chosen city is checked through ClientConstant's
 * city fields and the HistoryCity table, newest first. Several row and text helpers come from
 * PreferentialTest, and the shadow's city is cleared after each test so the next test starts with
 * no located city.
 */
package com.velvalin.hzphcard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.hzphcard.activity.CitySelectActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.activity.PreferentialActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.view.SideIndexBar;
import com.velvalin.hzphcard.start.Launch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.velvalin.hzphcard.PreferentialTest.click;
import static com.velvalin.hzphcard.PreferentialTest.row;
import static com.velvalin.hzphcard.PreferentialTest.text;
import static com.velvalin.hzphcard.PreferentialTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker and the located city, from Android's position and geocoder.
 */
@Config(shadows = CityTest.CityGeocoder.class)
public class CityTest extends AppTest {

    /** The geocoder of this test's device: every position lies in {@link #city}. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; fix() sets it and
         * noCity() clears it.
         */
        static String city;

        @Implementation
        protected static boolean isPresent() {
            // The geocoder reports itself present, so a lookup goes ahead instead of being
            // skipped.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.SIMPLIFIED_CHINESE);
            address.setLocality(city);
            // A null city gives an empty list rather than an address without a locality, so a fix
            // without a city finds no address at all.
            return city == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    @After
    public void noCity() {
        // The field is static and would otherwise carry one test's city into the next.
        CityGeocoder.city = null;
    }

    @Test
    public void theCityListIsGroupedByFirstLetterAndTheIndexBarJumpsToALetter() {
        CitySelectActivity picker = open(null);
        ListView list = picker.findViewById(R.id.lv_city_info);
        assertEquals("B", text(row(list, 1), R.id.tv_sort_key));
        assertEquals("北京", text(row(list, 1), R.id.tv_city_name));
        assertEquals("C", text(row(list, 2), R.id.tv_sort_key));
        // 重庆 shares the C group with row 2, so only the first row of a group shows its letter.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.tv_sort_key).getVisibility());
        assertEquals("重庆", text(row(list, 3), R.id.tv_city_name));

        SideIndexBar bar = picker.findViewById(R.id.sib_index);
        // The bar's height inside its padding is split into 26 letter slots, and 18.5/26 hits the
        // middle of slot 18, which is S; for instance, with no padding and a height of 520, y =
        // 370, inside S's slot of 360–380.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 18.5f / 26;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // Idling runs the scroll that the touch posted, so the first visible row is the S group's
        // first city.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海", text(list.getChildAt(0), R.id.tv_city_name));
        assertEquals("S", text(list.getChildAt(0), R.id.tv_sort_key));
    }

    @Test
    public void hotHistoryListAndSearchChoicesEachSetTheCityRecordItAndReturn() {
        CitySelectActivity picker = open(null);
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "杭州"), texts((AdapterView<?>) picker.findViewById(R.id.gv_hot_city)));
        // The history block stays hidden until a city has been chosen.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_history).getVisibility());
        ListView list = picker.findViewById(R.id.lv_city_info);
        // Row 8 of the city list is 深圳, id 340.
        list.performItemClick(row(list, 8), 8, 8);
        assertChosen(picker, 340, "深圳", "深圳");

        picker = open(null);
        click((AdapterView<?>) picker.findViewById(R.id.gv_hot_city), 4);
        // History lists the newest choice first.
        assertChosen(picker, 179, "杭州", "杭州", "深圳");

        picker = open(null);
        ((EditText) picker.findViewById(R.id.et_search)).setText("北");
        click((AdapterView<?>) picker.findViewById(R.id.lv_search_result), 0);
        assertChosen(picker, 110, "北京", "北京", "杭州", "深圳");

        picker = open(null);
        click((AdapterView<?>) picker.findViewById(R.id.gv_hot_city), 1);
        assertChosen(picker, 685, "上海", "上海", "北京", "杭州");

        picker = open(null);
        AdapterView<?> history = picker.findViewById(R.id.gv_history_city);
        // The history grid shows the three latest choices, newest first.
        assertEquals(Arrays.asList("上海", "北京", "杭州"), texts(history));
        click(history, 2);
        // Choosing 杭州 again moves it to the front and 深圳 falls out of the top three; five choices
        // leave four rows, so the repeat did not add a fifth.
        assertChosen(picker, 179, "杭州", "杭州", "上海", "北京");
        assertEquals(4, DbUtilsMange.getCount(HistoryCity.class, null));
    }

    @Test
    public void typingSearchesTheCachedCitiesByNameOrSpellingWithANoResultViewAndAClearButton() {
        CitySelectActivity picker = open(null);
        EditText search = picker.findViewById(R.id.et_search);
        AdapterView<?> results = picker.findViewById(R.id.lv_search_result);
        // "sh" matches by spelling, not by characters, so both 上海 and 深圳 are found; the city list
        // is hidden while results show.
        search.setText("sh");
        assertEquals(Arrays.asList("上海", "深圳"), names(results));
        assertEquals(View.GONE, picker.findViewById(R.id.rl_city_list).getVisibility());
        search.setText("南");
        assertEquals(Arrays.asList("南京"), names(results));
        // A name missing from the cache shows the no-result view and hides the result list.
        search.setText("拉萨");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_no_found_city).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Clearing the text undoes every search state: the list returns, the no-result view hides,
        // and so does the clear button.
        picker.findViewById(R.id.iv_clear_edit_text).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rl_city_list).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.ll_no_found_city).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.iv_clear_edit_text).getVisibility());
    }

    @Test
    public void withoutAFixLocationFailsAndRelocateFindsTheCityOfANewFix() {
        CitySelectActivity picker = open(null);
        // No fix was set, so location fails and only the relocate button is offered.
        locate();
        assertEquals(picker.getString(R.string.location_fail), text(picker, R.id.tv_loaction));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_reload_loaction).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.ll_location_city).getVisibility());

        // The geocoder answers "上海市", while the screen and LOCATION_CITY hold "上海", matched to the
        // cached city.
        fix(31.2304, 121.4737, "上海市");
        picker.findViewById(R.id.tv_reload_loaction).performClick();
        // Right after the tap, before the looper runs, the label already reads the relocating
        // text.
        assertEquals(picker.getString(R.string.relocationing), text(picker, R.id.tv_loaction));
        locate();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_location_city).getVisibility());
        assertEquals("上海", text(picker, R.id.tv_location_city));
        assertEquals("上海", ClientConstant.LOCATION_CITY);

        picker.findViewById(R.id.ll_location_city).performClick();
        assertChosen(picker, 685, "上海", "上海");
        // The history record keeps the latitude of the fix along with the city.
        assertEquals(31.2304, DbUtilsMange.getBean(HistoryCity.class, null).getLatitude(), 1e-9);
    }

    @Test
    public void aFixWithoutACityFailsWithTheRelocateButton() {
        fix(31.2304, 121.4737, null);
        CitySelectActivity picker = open(null);
        locate();
        assertEquals(picker.getString(R.string.location_fail), text(picker, R.id.tv_loaction));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_reload_loaction).getVisibility());
    }

    @Test
    public void aFixOutsideTheCachedCitiesFailsAndBackWithoutACityChoosesTheDefault() {
        // 青岛 is not among the cached cities, so a successful geocode still ends in failure and
        // LOCATION_CITY stays unset.
        fix(36.0611, 120.3826, "青岛市");
        CitySelectActivity picker = open(null);
        locate();
        assertEquals(picker.getString(R.string.location_fail), text(picker, R.id.tv_loaction));
        assertEquals("位置信息权限关闭了，请到设置中开启", ShadowToast.getTextOfLatestToast());
        assertNull(ClientConstant.LOCATION_CITY);

        // Leaving with back and no choice picks 上海 (id 685).
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertChosen(picker, 685, "上海", "上海");
    }

    @Test
    public void theHomeEntryWithoutHistoryOrFixAsksForTheCityAndLoadsTheOffersOfTheChoice() {
        MainActivity main = Launch.mainScreen();
        main.findViewById(R.id.ll_card_preferential).performClick();
        locate();
        Intent offers = shadowOf(main).getNextStartedActivity();
        // With no history and no fix, the home entry asks the offers screen to show its dialog.
        assertTrue(offers.getBooleanExtra("MARK_SHOW_DIALOG", false));
        PreferentialActivity p = Robolectric.buildActivity(PreferentialActivity.class, offers).setup().get();
        locate();
        // The offers screen asks for a city through startActivityForResult, and the picker is
        // built from that same intent.
        Intent ask = shadowOf(p).getNextStartedActivityForResult().intent;
        CitySelectActivity picker = open(ask);
        locate();
        assertEquals(picker.getString(R.string.location_fail), text(picker, R.id.tv_loaction));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_left_btn).performClick();

        click((AdapterView<?>) picker.findViewById(R.id.gv_hot_city), 4);
        // The result comes back as RESULT_CANCELED with no data, yet the offers screen shows 杭州,
        // so the choice reaches it by some route other than the result intent.
        shadowOf(p).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("杭州", text(p, R.id.tv_city));
        PreferentialTest.rows(p, 0, 2);
    }

    @Test
    public void aFixInAnotherCityOffersToSwitchTheOffersThere() {
        // The cached city 北京 (id 110) is saved first so that the fix can match it.
        DbUtilsMange.save(new CityInfo(110, "北京", "BEIJING"));
        fix(39.9087, 116.3975, "北京市");
        PreferentialActivity p = PreferentialTest.open();
        PreferentialTest.rows(p, 0, 15);
        locate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前你在 北京，是否切换到该地点？", text(dialog.findViewById(android.R.id.content), R.id.tv_dialog_content));
        // The right button accepts the switch, which sets CITY_ID, records the history and reloads
        // the offers for 北京.
        dialog.findViewById(R.id.tv_right_btn).performClick();
        assertEquals("北京", text(p, R.id.tv_city));
        assertEquals(Integer.valueOf(110), ClientConstant.CITY_ID);
        assertEquals("北京", DbUtilsMange.getBean(HistoryCity.class, null).getCityName());
        ListView list = PreferentialTest.rows(p, 0, 3);
        assertEquals("5.2km", text(row(list, 0), R.id.tv_distance));
        assertEquals("老街面馆(中关村店)", text(row(list, 2), R.id.tv_preferential_name));
    }

    // ---- helpers ----

    /** The picker once its city list is loaded. */
    private static CitySelectActivity open(Intent intent) {
        CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
        final ListView list = picker.findViewById(R.id.lv_city_info);
        // Twelve is the size of the cached city list, and every test that calls open() depends on
        // it.
        Launch.until(() -> list.getCount() == 12);
        return picker;
    }

    /** The device's last position, in a city the geocoder names. */
    private static void fix(double latitude, double longitude, String city) {
        // Both location permissions are granted, because without them the lookup would not reach
        // the last known position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, making it the position just taken.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        CityGeocoder.city = city;
    }

    /** Lets the screens' one-second delays pass and the location answer arrive. */
    private static void locate() {
        // 1100 ms is just over one second, so a single call covers a one-second delay plus the
        // answer that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void assertChosen(CitySelectActivity picker, int id, String name, String... history) {
        // Every choice path must also close the picker.
        assertTrue(picker.isFinishing());
        assertEquals(Integer.valueOf(id), ClientConstant.CITY_ID);
        assertEquals(name, ClientConstant.CITY_NAME);
        List<String> names = new ArrayList<>();
        // Ordering by id descending with limit 3 reads the newest three records, which matches the
        // history grid's order.
        for (HistoryCity city : DbUtilsMange.getList(HistoryCity.class, "1=1 order by id desc limit 3")) {
            names.add(city.getCityName());
        }
        assertEquals(Arrays.asList(history), names);
    }

    private static List<String> names(AdapterView<?> results) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) {
            // Each result row's name is read through PreferentialTest's row and text helpers, in
            // result order.
            names.add(text(row(results, i), R.id.tv_city_name));
        }
        return names;
    }
}
