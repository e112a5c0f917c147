/*
 * Schedules and cancels one-shot wake-up broadcasts to a given BroadcastReceiver class. Each
 * public method builds the same Intent from the receiver class and action string, wrapped in a
 * PendingIntent with request code 0. Because the class and action are what make two such
 * PendingIntents match, a later cancel call, or a later set call, finds the alarm an earlier call
 * registered. Both set overloads clear any matching alarm before they register the new trigger
 * time.
 */
package com.velvalin.hzphcard.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velvalin.acommon.util.CommonUtil;

import java.util.Date;

/**
 * Describe:跟定时任务调度相关的工具类
 */

public class AlarmManagerUtil {
    /**
     * 获取定时管理对象
     *
     * @param context
     * @return
     */
    private static AlarmManager getAlarmManager(Context context) {
        // Casts the ALARM_SERVICE system service; every method here fetches it fresh from the
        // context it is given.
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 创建一个定时任务
     *
     * @param context
     * @param cls        广播接收者类
     * @param mill       毫秒数(从当前时间点开始起算)
     * @param ACTION_STR
     */
    public static void set(Context context, Class<? extends BroadcastReceiver> cls, long mill, String ACTION_STR) {
        // 定时服务管理器
        AlarmManager alarmManager = getAlarmManager(context);
        // 代表一个广播
        Intent intent = new Intent(context, cls);
        // 指定这个广播执行操作
        intent.setAction(ACTION_STR);
        // 包装成PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, 0);
        // Removes any alarm already registered under an equal intent (same receiver class and
        // action) before the new trigger time is set.
        alarmManager.cancel(pendingIntent);
        // From API 19 the system may defer or batch alarms made with set(). setExact keeps the
        // exact trigger time on those versions, while older versions already fire set() alarms on
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The trigger is wall-clock now plus mill. For example, a mill of 60000 fires about
            // one minute after the call, and RTC_WAKEUP wakes the device if it is asleep.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mill, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mill, pendingIntent);
        }
        // RTC_WAKEUP 在该时间点唤醒系统执行指定的任务
        // RTC 只会在该时间点执行任务, 但不会唤醒系统


    }

    /**
     * @param context
     * @param cls
     * @param targetTime 目标时间, 格式 yyyy-MM-dd HH:mm:ss
     * @param ACTION_STR
     */
    public static void set(Context context, Class<? extends BroadcastReceiver> cls, String targetTime, String ACTION_STR) {

        // 定时服务管理器
        AlarmManager alarmManager = getAlarmManager(context);
        // 代表一个广播
        Intent intent = new Intent(context, cls);
        // 指定这个广播执行操作
        intent.setAction(ACTION_STR);
        // 包装成PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, 0);
        alarmManager.cancel(pendingIntent);

        // Parses the caller's text in yyyy-MM-dd HH:mm:ss form. The resulting epoch milliseconds
        // become an absolute wall-clock trigger rather than an offset from now.
        Date targetDate = CommonUtil.stringToDate(targetTime, "yyyy-MM-dd HH:mm:ss");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // AlarmManager fires at once when the parsed time is already in the past.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetDate.getTime(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, targetDate.getTime(), pendingIntent);
        }

        // RTC_WAKEUP 在该时间点唤醒系统执行指定的任务
        // RTC 只会在该时间点执行任务, 但不会唤醒系统


    }

    /**
     * 取消一个定时任务
     *
     * @param context
     * @param cls
     * @param ACTION_STR
     */
    public static void cancel(Context context, Class<? extends BroadcastReceiver> cls, String ACTION_STR) {
        // 定时服务管理器
        AlarmManager alarmManager = getAlarmManager(context);

        // 代表一个广播
        Intent intent = new Intent(context, cls);
        // 指定这个广播执行操作
        intent.setAction(ACTION_STR);
        // 包装成PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, 0);
        // Matching ignores extras, so this cancels whatever alarm either set overload registered
        // for the same receiver class and action.
        alarmManager.cancel(pendingIntent);
    }
}
