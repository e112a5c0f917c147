/*
 * Tests event recording and upload through the local database and the AlarmManager shadow.
 * fireUploadAlarm checks that the pending alarm targets the upload receiver, fires it, and checks
 * that it is rescheduled one interval ahead. The other tests check what a successful or failed
 * upload leaves stored, how event counts merge per key and user, and that an uncaught exception
 * relaunches the launcher screen and kills the process.
 */
package com.velvalin.hzphcard;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.google.gson.JsonArray;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.WelcomeActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.BuriedInfo;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.common.enum_model.KeyEnum;
import com.velvalin.hzphcard.common.util.BuriedInfoCollectionUtils;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.receiver.BuriedInfosUploadRecevier;
import com.velvalin.hzphcard.start.Launch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background work: recorded events, their upload on the alarm, and the crash restart.
 */
public class BackgroundTest extends AppTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the upload alarm and checks that it is set again two minutes on. */
    private static void fireUploadAlarm() {
        // Only the earliest scheduled alarm is examined, so another alarm due sooner would fail
        // the action check.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(BuriedInfosUploadRecevier.FILTER_MSG, shadowOf(alarm.operation).getSavedIntent().getAction());
        alarms().fireAlarm(alarm);
        Launch.until(() -> alarms().peekNextScheduledAlarm() != null);
        // The 1000 ms tolerance allows for the time between the receiver scheduling the next alarm
        // and this read of the clock.
        assertEquals(System.currentTimeMillis() + BuriedInfosUploadRecevier.INTERVAL, alarms().peekNextScheduledAlarm().triggerAtTime, 1000);
    }

    @Test
    public void aScreensEventsAreUploadedOnTheAlarmAndThenDropped() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Opening the login screen alone records one SKIP_LOGIN_PAGE event. After a successful
        // upload the table is emptied, and the server's first saveActionInfolist body is an array
        // whose first record carries the event's name.
        assertEquals(1, DbUtilsMange.getCount(CustomizeBuriedInfo.class, "buriedKey='SKIP_LOGIN_PAGE'"));
        fireUploadAlarm();
        Launch.until(() -> DbUtilsMange.getCount(CustomizeBuriedInfo.class, null) == 0);
        JsonArray sent = server().getAsJsonObject("trace").getAsJsonArray("saveActionInfolist").get(0).getAsJsonArray();
        assertEquals("跳转到登录页", sent.get(0).getAsJsonObject().get("buriedName").getAsString());
    }

    @Test
    public void aFailedUploadKeepsTheEvents() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // With the server down the upload fails. The test waits for the failure log line, then
        // finds the event still stored.
        RobolectricHost.server().stop();
        fireUploadAlarm();
        Launch.until(() -> ShadowLog.getLogsForTag("CustomizeBuriedUtils").stream().anyMatch(l -> l.msg.equals("定制埋点信息上传失败")));
        assertEquals(1, DbUtilsMange.getCount(CustomizeBuriedInfo.class, null));
    }

    @Test
    public void countsAreKeptPerKeyAndUser() {
        Context context = RuntimeEnvironment.getApplication();
        // The enum and its string value count as the same key: with no user set, the two saves
        // make one row with count 2. Once CURRENT_USER_ID is 10001 the same key gets its own row,
        // so three rows exist in all.
        BuriedInfoCollectionUtils.saveBuriedInfo(context, KeyEnum.PREFER_SEARCH);
        BuriedInfoCollectionUtils.saveBuriedInfo(context, KeyEnum.PREFER_SEARCH.getValue());
        BuriedInfoCollectionUtils.saveBuriedInfo(context, KeyEnum.CARD_HOT_MORE);
        ClientConstant.CURRENT_USER_ID = "10001";
        BuriedInfoCollectionUtils.saveBuriedInfo(context, KeyEnum.PREFER_SEARCH);
        String key = "buriedKey='" + KeyEnum.PREFER_SEARCH.getValue() + "'";
        assertEquals(2, DbUtilsMange.getBean(BuriedInfo.class, key + " and userId is null").getBuriedTimes());
        assertEquals(1, DbUtilsMange.getBean(BuriedInfo.class, key + " and userId='10001'").getBuriedTimes());
        assertEquals(3, DbUtilsMange.getCount(BuriedInfo.class, null));
    }

    @Test
    public void anUncaughtCrashRestartsTheAppFromTheLauncherScreen() {
        // The default handler is called directly, not by throwing. Masking the flags checks only
        // that the relaunch carries NEW_TASK and CLEAR_TASK, whatever else is set.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        final Intent[] next = new Intent[1];
        Launch.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next[0].getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Launch.until(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
