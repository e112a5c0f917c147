/*
 * Handles the periodic broadcast that uploads collected custom tracking records: on each broadcast
 * carrying FILTER_MSG it uploads everything collected, then calls AlarmManagerUtil.set with this
 * receiver's class, INTERVAL and the same action, so the upload keeps recurring. Broadcasts with
 * any other action are ignored.
 */
package com.velvalin.hzphcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvalin.hzphcard.common.util.AlarmManagerUtil;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;

/**
 * 上传自定义埋点信息的定时器
 */
public class BuriedInfosUploadRecevier extends BroadcastReceiver {

    public static final String FILTER_MSG = "com.velvalin.hzphcard.receiver.BuriedInfosUploadRecevier";

    private static final String TAG = "BuriedInfosUploadRecevi";

    //定时间隔 2分钟
    public static final int INTERVAL = 1000*60*2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FILTER_MSG.equals(intent.getAction())) {
            CustomizeBuriedCollectionUtils.uploadAllInfo();
            AlarmManagerUtil.set(context, BuriedInfosUploadRecevier.class, INTERVAL, FILTER_MSG);
        }
    }
}
