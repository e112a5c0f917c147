/*
 * Drives the app from its start screen to the main screen and checks the parts every screen relies
 * on: the launch path with its permission step, the local database helper, and the front-lock
 * parameter fetch. Work posted to Robolectric's main looper runs only when a test idles that
 * looper. Answers that come from the network are awaited by handing Launch.until a condition to
 * wait for. The shared state under test lives in static fields of ClientConstant, which the tests
 * read directly after each step.
 */
package com.velvalin.hzphcard;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.activity.WelcomeActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.util.EnabledParamUtil;
import com.velvalin.hzphcard.start.Launch;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path and the shared parts that every screen rests on.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherLeadsToTheMainScreenWithItsFourTabsFilledFromTheServer() {
        // Launch.mainScreen returns the main activity already built. Device info is expected to be
        // set by then.
        final MainActivity main = Launch.mainScreen();
        assertNotNull(ClientConstant.DEVICE_INFO);
        final ListView hotCards = main.findViewById(R.id.lv_hot_card);
        // The hot-card list stays empty until the server answers, so the tab labels and the tab
        // bar are checked only after its count rises above zero.
        Launch.until(() -> hotCards.getCount() > 0);
        assertEquals("信用卡", ((TextView) main.findViewById(R.id.tv_home_registration_card)).getText().toString());
        assertEquals("贷款", ((TextView) main.findViewById(R.id.tv_home_dc)).getText().toString());
        ViewGroup tabBar = main.findViewById(R.id.ll_tab_btn);
        // Four tab children with the card tab selected means the main screen opens on the card
        // tab.
        assertEquals(4, tabBar.getChildCount());
        assertTrue(tabBar.findViewById(R.id.ll_card).isSelected());
    }

    @Test
    public void theFirstStartWaitsForThePermissionAnswerAndLaterStartsDoNot() {
        // setup runs create, start and resume in order. On a first start the welcome screen asks
        // for permissions before it moves on.
        ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Idling the main looper runs the posted work, which starts the system's permission
        // request activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(first.get()).getNextStartedActivity().getAction());
        // Nothing else has been started yet, because the main screen waits for the permission
        // answer.
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        // Even with request code 999 and empty permission and result arrays, the answer lets the
        // welcome screen continue to the main screen.
        first.get().onRequestPermissionsResult(999, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());

        // For a later start, as Launch.welcome(false) builds it, the first started activity is
        // already the main screen, with no permission step.
        assertEquals(MainActivity.class.getName(), Launch.welcome(false).getComponent().getClassName());
    }

    @Test
    public void databaseSavesReadsOrdersCountsAndDeletes() {
        DbUtilsMange.save(new HistoryCity(685, "上海", 121.47, 31.23));
        // The second row has null coordinates, so reading it back shows that nulls survive the
        // round trip.
        DbUtilsMange.save(new HistoryCity(110, "北京", null, null));
        // The clause "1=1 order by id desc" makes getBean return the row with the highest id,
        // which is the last one saved (北京).
        HistoryCity newest = DbUtilsMange.getBean(HistoryCity.class, "1=1 order by id desc");
        assertEquals("北京", newest.getCityName());
        assertNull(newest.getLatitude());
        // An empty where clause selects every row. Later a null clause does the same.
        assertEquals(2, DbUtilsMange.getList(HistoryCity.class, "").size());
        assertEquals(1, DbUtilsMange.getCount(HistoryCity.class, "cityCode=685"));

        newest.setCityName("北京市");
        // Saving a row that already has an id updates it rather than inserting. The count stays 2,
        // and the new name is read back by city code 110.
        DbUtilsMange.save(newest);
        assertEquals(2, DbUtilsMange.getCount(HistoryCity.class, null));
        assertEquals("北京市", DbUtilsMange.getBean(HistoryCity.class, "cityCode=110").getCityName());

        // del removes by id and leaves only the first row. delAll then empties the table.
        DbUtilsMange.del(HistoryCity.class, newest.getId());
        List<HistoryCity> left = DbUtilsMange.getList(HistoryCity.class, null);
        assertEquals(1, left.size());
        DbUtilsMange.delAll(HistoryCity.class);
        assertEquals(0, DbUtilsMange.getCount(HistoryCity.class, null));
    }

    @Test
    public void frontLockSetsTheFlagBothWaysAndAFailureKeepsIt() {
        // The one-slot array lets the anonymous listener record which callback ran. A null slot
        // means no answer has come yet.
        final String[] outcome = new String[1];
        EnabledParamUtil.EnabledParamInterface listener = new EnabledParamUtil.EnabledParamInterface() {
            @Override
            public void success() {
                outcome[0] = "success";
            }

            @Override
            public void fail() {
                outcome[0] = "fail";
            }
        };
        // The app's own check at its start answers first, so that its answer comes between none of these.
        requestsEnded();
        shadowOf(Looper.getMainLooper()).idle();
        // With the served data as it starts, the answer leaves enabled false and fills the
        // hot-card part of the mask info.
        EnabledParamUtil.getEnabledParam(null, listener);
        Launch.until(() -> outcome[0] != null);
        assertFalse(ClientConstant.enabled);
        assertNotNull(ClientConstant.maskInfo.getHome_hot_card_info());

        // Adding key 1.2.0 with value 1 under app_lock in the served data turns the lock on, so
        // the next fetch sets enabled to true.
        server().getAsJsonObject("app_lock").addProperty("1.2.0", 1);
        // The slot is cleared before each call so that the wait sees only the new answer.
        outcome[0] = null;
        EnabledParamUtil.getEnabledParam(null, listener);
        Launch.until(() -> outcome[0] != null);
        assertTrue(ClientConstant.enabled);

        // With the server stopped the call ends in fail, and enabled keeps its last value, true,
        // instead of being reset.
        com.velvalin.hzphcard.host.RobolectricHost.server().stop();
        outcome[0] = null;
        EnabledParamUtil.getEnabledParam(null, listener);
        Launch.until(() -> outcome[0] != null);
        assertEquals("fail", outcome[0]);
        assertTrue(ClientConstant.enabled);
    }
}
