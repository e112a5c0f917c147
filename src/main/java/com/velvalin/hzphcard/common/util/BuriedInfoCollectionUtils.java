/*
 * Keeps a local count of how many times each event key occurs and reports every occurrence to
 * Umeng. Both saveBuriedInfo overloads look up the row for the key that is not deleted, limited to
 * the current user when one is set. They create that row with a count of 1 or increase its count
 * by one, then send the event. deleteBuriedInfo only flags rows as deleted, so the next save for a
 * flagged key starts a new row at 1.
 */
package com.velvalin.hzphcard.common.util;

import android.content.Context;
import android.util.Log;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.BuriedInfo;
import com.velvalin.hzphcard.common.enum_model.DeleteEnum;
import com.velvalin.hzphcard.common.enum_model.KeyEnum;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 处理埋点信息
 */

public class BuriedInfoCollectionUtils {
    private static final String TAG = "BuriedInfoCollectionUti";

    /**
     * 保存  或 修改 埋点信息
     * @param context
     * @param buriedKeyEnum
     */
    public static void saveBuriedInfo(Context context, KeyEnum buriedKeyEnum) {
        StringBuffer stringBuffer = new StringBuffer();
        // The user filter is added only when a current user ID is set. Without one, the lookup can
        // match a row saved under any user.
        if (!Strings.isNullOrEmpty(ClientConstant.CURRENT_USER_ID)) {
            stringBuffer.append(" and userId='");
            stringBuffer.append(escapeSql(ClientConstant.CURRENT_USER_ID));
            stringBuffer.append("'");
        }
        // This clause is joined straight after the del value. Its leading space keeps the SQL
        // valid.
        String condition = stringBuffer.length() > 0 ? stringBuffer.toString() : "";
        String key = buriedKeyEnum.getValue();
        String del = String.valueOf(DeleteEnum.NO_DELETE.getValue());
        // For key k and user u the clause reads buriedKey='k' and del=<not-deleted value> and
        // userId='u'. Both strings are escaped first so a quote cannot end the literal.
        BuriedInfo buriedInfo = DbUtilsMange.getBean(BuriedInfo.class, "buriedKey='" + escapeSql(key) + "' and del=" + del+condition);
        if (buriedInfo == null) {
            // A new row starts at a count of 1 and is tagged with the current user's ID and name.
            BuriedInfo info = new BuriedInfo(buriedKeyEnum.getValue(), 1,ClientConstant.CURRENT_USER_ID,ClientConstant.CURRENT_USERNAME);
            DbUtilsMange.save(info);
            uploadInfo(buriedKeyEnum.getValue());
        } else {
            // Read, add one, then save. For example, a stored count of 4 becomes 5.
            int times = buriedInfo.getBuriedTimes();
            buriedInfo.setBuriedTimes(times + 1);
            DbUtilsMange.save(buriedInfo);
            uploadInfo(buriedKeyEnum.getValue());
        }

        Log.e(TAG, "saveBuriedInfo: "+buriedKeyEnum.getValue() );

        //统计点击事件
        MobclickAgent.onEvent(context,buriedKeyEnum.getValue());
    }

    /**
     * 保存  或 修改 埋点信息
     * @param context
     * @param buriedKey
     */
    public static void saveBuriedInfo(Context context, String buriedKey) {
        // Same lookup-and-count flow as the enum overload, but it takes the raw key string.
        StringBuffer stringBuffer = new StringBuffer();
        if (!Strings.isNullOrEmpty(ClientConstant.CURRENT_USER_ID)) {
            stringBuffer.append(" and userId='");
            stringBuffer.append(escapeSql(ClientConstant.CURRENT_USER_ID));
            stringBuffer.append("'");
        }
        String condition = stringBuffer.length() > 0 ? stringBuffer.toString() : "";
        String del = String.valueOf(DeleteEnum.NO_DELETE.getValue());
        BuriedInfo buriedInfo = DbUtilsMange.getBean(BuriedInfo.class, "buriedKey='" + escapeSql(buriedKey) + "' and del=" + del+condition);
        if (buriedInfo == null) {
            BuriedInfo info = new BuriedInfo(buriedKey, 1,ClientConstant.CURRENT_USER_ID,ClientConstant.CURRENT_USERNAME);
            DbUtilsMange.save(info);
            uploadInfo(buriedKey);
        } else {
            int times = buriedInfo.getBuriedTimes();
            buriedInfo.setBuriedTimes(times + 1);
            DbUtilsMange.save(buriedInfo);
            uploadInfo(buriedKey);
        }

        Log.e(TAG, "saveBuriedInfo: "+buriedKey );

        //统计点击事件
        MobclickAgent.onEvent(context,buriedKey);
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote, so a value of O'Neil becomes O''Neil and stays inside its SQL
        // literal. Null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * 更新数据
     * @param deleteList
     */
    public static void deleteBuriedInfo(List<BuriedInfo> deleteList) {
        if (deleteList != null && deleteList.size() > 0) {
            for (BuriedInfo buriedInfo : deleteList) {
                // A soft delete: the row stays in the table but no longer matches the not-deleted
                // filter in saveBuriedInfo.
                buriedInfo.setDel(DeleteEnum.DELETED.getValue());
                DbUtilsMange.save(buriedInfo);
            }
        }
    }

    private static void uploadInfo(String buriedKey) {
    }
}
