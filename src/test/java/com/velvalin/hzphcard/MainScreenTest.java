/*
 * Covers MainActivity as a whole. The bottom bar moves the ViewPager, and startup fills the city
 * table and the bank-grab statics in ClientConstant. The app_lock answer relabels two tabs on each
 * resume. The city list is fetched again only when the cache is empty or its stored fetch time is
 * old. Two back presses within two seconds end the process. back idles the main looper after each
 * key so that posted work has run before the next assertion.
 */
package com.velvalin.hzphcard;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.fragment.CardFragment;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its bottom bar, the front-lock wording, the city cache, the bank grab info and
 * the way out.
 */
public class MainScreenTest extends ScreenTest {

    @Test
    public void bottomBarSwitchesThePagesAndTheStartCachesCitiesAndBankGrabInfo() {
        // Nulled first so the wait below only ends on values set by this start.
        ClientConstant.bankApplyUrlMap = null;
        ClientConstant.bankApplySuccessDialogUrls = null;
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.vp_tab);
        View bar = main.findViewById(R.id.ll_tab_btn);
        // Tab i must select pager item (i + 1) % 4: ll_dc gives 1, ll_shop 2, ll_me 3 and ll_card
        // 0. The tab after it must be unselected.
        int[] tabs = {R.id.ll_dc, R.id.ll_shop, R.id.ll_me, R.id.ll_card};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]);
            assertEquals((i + 1) % 4, pager.getCurrentItem());
            assertTrue(bar.findViewById(tabs[i]).isSelected());
            assertFalse(bar.findViewById(tabs[(i + 1) % 4]).isSelected());
        }
        // The pager refuses a touch down, so the user cannot swipe between pages.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        Launch.until(() -> DbUtilsMange.getCount(CityInfo.class, null) > 0
                && ClientConstant.bankApplyUrlMap != null && ClientConstant.bankApplySuccessDialogUrls != null);
        // All 11 served cities are cached; 5 are hot, including 上海.
        assertEquals(11, DbUtilsMange.getCount(CityInfo.class, null));
        assertEquals(5, DbUtilsMange.getCount(CityInfo.class, "hot=1"));
        assertEquals(1, DbUtilsMange.getCount(CityInfo.class, "hot=1 and cityName='上海'"));
        String base = RobolectricHost.server().getUrl();
        assertEquals(base + "page/grab/1.html", ClientConstant.bankApplyUrlMap.get("招商银行"));
        assertEquals(base + "page/grab/1/success.html", ClientConstant.bankApplySuccessDialogUrls.get(0));
    }

    @Test
    public void tabWordsAndIconsFollowTheFrontLockBothWaysAndAFailedCheckShowsTheLockedOnes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Launch.welcome(true)).setup();
        MainActivity main = controller.get();
        assertTabs(main, "贷款", R.drawable.selector_home_dc, "信用卡", R.drawable.selector_home_registration_card);

        server().getAsJsonObject("app_lock").addProperty("1.2.0", 1);
        // Every pause and resume repeats the lock check. A lock value of 1 shows the locked
        // wording and icons, 0 restores the unlocked ones, and a stopped server also gives the
        // locked ones.
        controller.pause().resume();
        assertTabs(main, "活动", R.drawable.selector_home_activity, "首页", R.drawable.selector_home);

        server().getAsJsonObject("app_lock").addProperty("1.2.0", 0);
        controller.pause().resume();
        assertTabs(main, "贷款", R.drawable.selector_home_dc, "信用卡", R.drawable.selector_home_registration_card);

        RobolectricHost.server().stop();
        controller.pause().resume();
        assertTabs(main, "活动", R.drawable.selector_home_activity, "首页", R.drawable.selector_home);
    }

    private static void assertTabs(MainActivity main, String dc, int dcIcon, String card, int cardIcon) {
        View bar = main.findViewById(R.id.ll_tab_btn);
        // Only the dc label is waited on; the card label and both icons are checked right after
        // it.
        Launch.until(() -> text(bar, R.id.tv_home_dc).equals(dc));
        assertEquals(card, text(bar, R.id.tv_home_registration_card));
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(dcIcon, shadowOf(((ImageView) main.findViewById(R.id.iv_home_dc)).getDrawable()).getCreatedFromResId());
        assertEquals(cardIcon, shadowOf(((ImageView) main.findViewById(R.id.iv_home_registration_card)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cityListIsFetchedAgainOnlyWhenTheCacheIsEmptyOrStale() {
        main();
        Launch.until(() -> DbUtilsMange.getCount(CityInfo.class, null) == 11);
        // With the cache fresh, a second start must keep all 11 rows even though the server now
        // lists 10.
        server().getAsJsonArray("cities").remove(10);

        // The home list comes after two round trips; a city request sent with them is answered by then.
        final ListView hotCards = page(main(), CardFragment.class).findViewById(R.id.lv_hot_card);
        Launch.until(() -> hotCards.getCount() > 0);
        assertEquals(11, DbUtilsMange.getCount(CityInfo.class, null));

        // Backdating the stored fetch time makes the next start fetch again, leaving 10 rows. With
        // the time fresh again, emptying the table also forces a fetch, leaving 9.
        SharedPreferenceUtil.saveSharedPreString(RuntimeEnvironment.getApplication(),
                ClientConstant.SPREFERENCES_LAST_GET_CITY_LIST_TIME, "2020-01-01 00:00:00");
        main();
        Launch.until(() -> DbUtilsMange.getCount(CityInfo.class, null) == 10);

        server().getAsJsonArray("cities").remove(9);
        DbUtilsMange.delAll(CityInfo.class);
        main();
        Launch.until(() -> DbUtilsMange.getCount(CityInfo.class, null) == 9);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = main();
        // The second press ends the process: the exit is stopped here and seen as an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // 2001 ms is past the two-second window, so the next press counts as a first press
            // again and must not finish the activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
            back(main);
            assertFalse(main.isFinishing());
            try {
                // A third press inside the window calls exit with status 0, which the security
                // manager turns into this exception.
                back(main);
                fail("stayed");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            assertTrue(main.isFinishing());
        } finally {
            // Restores the normal security manager, then idles past the window again, so this
            // test's presses are over before the next test begins.
            System.setSecurityManager(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        }
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
