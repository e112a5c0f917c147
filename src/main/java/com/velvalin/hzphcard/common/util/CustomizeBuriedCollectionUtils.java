/*
 * Records custom tracking events as local database rows, each stamped with the IP, the current
 * user ID and the device details from ClientConstant. Events are uploaded later in a batch. The
 * saveBuriedInfo overloads differ only in how the key, name and label fields arrive: as an enum,
 * or as a string key whose name is either passed in or looked up from the enum. updateUserId fills
 * in the user ID on rows saved before a user was known. uploadAllInfo sends every row as JSON and
 * deletes exactly those rows once the server confirms. Rows saved while an upload is in flight are
 * not in that batch and wait for the next one.
 */
package com.velvalin.hzphcard.common.util;

import android.util.Log;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.util.AndroidUtil;
import com.velvalin.acommon.util.CommonUtil;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;

import java.util.List;

/***
 * Describe:处理定制埋点信息
 */

public class CustomizeBuriedCollectionUtils {
    private static final String TAG = "CustomizeBuriedUtils";

    /**
     * 收集定制埋点信息
     *
     * @param customizeBuriedKey
     * @param currentLabelKey 埋点标签key
     * @param currentLabelValue 埋点标签label value运行时使用id和值前后都有combine
     */
    public static void saveBuriedInfo(CustomizeBuriedKeyEnum customizeBuriedKey, String currentLabelKey,String currentLabelValue) {
        // ClientConstant.DEVICE_INFO must be set before any save; its getters are called on every
        // save, and a null value throws.
        AndroidUtil.DeviceInfo deviceInfo = ClientConstant.DEVICE_INFO;
        // Enum-key form that keeps both the label key and the label value.
        CustomizeBuriedInfo info = new CustomizeBuriedInfo(
                customizeBuriedKey,
                ClientConstant.IP,
                ClientConstant.CURRENT_USER_ID,
                currentLabelKey,
                currentLabelValue,
                deviceInfo.getBrand(),
                deviceInfo.getModel(),
                deviceInfo.getRelease(),
                deviceInfo.getAppName(),
                deviceInfo.getAppVersion(),
                deviceInfo.getAppChannel(),
                deviceInfo.getImei1(),
                deviceInfo.getImei2(),
                deviceInfo.getWifiName(),
                deviceInfo.getPhoneName());
        // The event is only stored locally here; it leaves the device only when uploadAllInfo
        // runs.
        DbUtilsMange.save(info);
        Log.e(TAG, "saveBuriedInfo: " +customizeBuriedKey.getKey()+ " " + info.toString());
    }

    /**
     * 收集定制埋点信息
     *
     * @param customizeBuriedKey 埋点key
     */
    public static void saveBuriedInfo(CustomizeBuriedKeyEnum customizeBuriedKey) {
        AndroidUtil.DeviceInfo deviceInfo = ClientConstant.DEVICE_INFO;
        // Enum-key form with both label fields set to null.
        CustomizeBuriedInfo info = new CustomizeBuriedInfo(
                customizeBuriedKey,
                ClientConstant.IP,
                ClientConstant.CURRENT_USER_ID,
                null,
                null,
                deviceInfo.getBrand(),
                deviceInfo.getModel(),
                deviceInfo.getRelease(),
                deviceInfo.getAppName(),
                deviceInfo.getAppVersion(),
                deviceInfo.getAppChannel(),
                deviceInfo.getImei1(),
                deviceInfo.getImei2(),
                deviceInfo.getWifiName(),
                deviceInfo.getPhoneName());
        DbUtilsMange.save(info);
        Log.e(TAG, "saveBuriedInfo: " +customizeBuriedKey.getKey()+ " " + info.toString());
    }

    /**
     * 收集定制埋点信息
     *
     * @param customizeBuriedKey 服务器可配置埋点key
     */
    public static void saveBuriedInfo(String customizeBuriedKey) {
        AndroidUtil.DeviceInfo deviceInfo = ClientConstant.DEVICE_INFO;
        // The name is looked up from the key through the enum instead of being supplied by the
        // caller.
        CustomizeBuriedInfo info = new CustomizeBuriedInfo(
                customizeBuriedKey,
                CustomizeBuriedKeyEnum.getNameByKey(customizeBuriedKey),
                ClientConstant.IP,
                ClientConstant.CURRENT_USER_ID,
                null,
                null,
                deviceInfo.getBrand(),
                deviceInfo.getModel(),
                deviceInfo.getRelease(),
                deviceInfo.getAppName(),
                deviceInfo.getAppVersion(),
                deviceInfo.getAppChannel(),
                deviceInfo.getImei1(),
                deviceInfo.getImei2(),
                deviceInfo.getWifiName(),
                deviceInfo.getPhoneName());
        DbUtilsMange.save(info);
        Log.e(TAG, "saveBuriedInfo: " +customizeBuriedKey+ " " + info.toString());
    }

    /**
     * 收集定制埋点信息
     *
     * @param customizeBuriedKey 服务器可配置埋点key
     * @param customizeBuriedName  服务器可配置埋点name
     */
    public static void saveBuriedInfo(String customizeBuriedKey,String customizeBuriedName) {
        AndroidUtil.DeviceInfo deviceInfo = ClientConstant.DEVICE_INFO;
        // The caller supplies the name directly, so no enum lookup happens.
        CustomizeBuriedInfo info = new CustomizeBuriedInfo(
                customizeBuriedKey,
                customizeBuriedName,
                ClientConstant.IP,
                ClientConstant.CURRENT_USER_ID,
                null,
                null,
                deviceInfo.getBrand(),
                deviceInfo.getModel(),
                deviceInfo.getRelease(),
                deviceInfo.getAppName(),
                deviceInfo.getAppVersion(),
                deviceInfo.getAppChannel(),
                deviceInfo.getImei1(),
                deviceInfo.getImei2(),
                deviceInfo.getWifiName(),
                deviceInfo.getPhoneName());
        DbUtilsMange.save(info);
        Log.e(TAG, "saveBuriedInfo: " +customizeBuriedKey+ " " + info.toString());
    }

    /**
     * 收集定制埋点信息
     *
     * @param customizeBuriedKey 服务器可配置埋点key
     * @param customizeBuriedName  服务器可配置埋点name
     * @param currentLabelKey  服务器可配置埋点标签key
     * @param currentLabelValue 服务器可配置埋点标签value运行时使用id和值前后都有combine
     */
    public static void saveBuriedInfo(String customizeBuriedKey,String customizeBuriedName,String currentLabelKey,String currentLabelValue) {
        AndroidUtil.DeviceInfo deviceInfo = ClientConstant.DEVICE_INFO;
        // All four event fields come from the caller; only the IP, user ID and device details are
        // filled in here.
        CustomizeBuriedInfo info = new CustomizeBuriedInfo(
                customizeBuriedKey,
                customizeBuriedName,
                ClientConstant.IP,
                ClientConstant.CURRENT_USER_ID,
                currentLabelKey,
                currentLabelValue,
                deviceInfo.getBrand(),
                deviceInfo.getModel(),
                deviceInfo.getRelease(),
                deviceInfo.getAppName(),
                deviceInfo.getAppVersion(),
                deviceInfo.getAppChannel(),
                deviceInfo.getImei1(),
                deviceInfo.getImei2(),
                deviceInfo.getWifiName(),
                deviceInfo.getPhoneName());
        DbUtilsMange.save(info);
        Log.e(TAG, "saveBuriedInfo: " +customizeBuriedKey+ " " + info.toString());
    }

    /**
     * 收集定制埋点信息
     *
     * @param customizeBuriedKey 埋点key
     * @param currentLabelKey 埋点标签key
     */
    public static void saveBuriedInfo(CustomizeBuriedKeyEnum customizeBuriedKey, String currentLabelKey) {
        AndroidUtil.DeviceInfo deviceInfo = ClientConstant.DEVICE_INFO;
        // Keeps the label key but sets the label value to null.
        CustomizeBuriedInfo info = new CustomizeBuriedInfo(
                customizeBuriedKey,
                ClientConstant.IP,
                ClientConstant.CURRENT_USER_ID,
                currentLabelKey,
                null,
                deviceInfo.getBrand(),
                deviceInfo.getModel(),
                deviceInfo.getRelease(),
                deviceInfo.getAppName(),
                deviceInfo.getAppVersion(),
                deviceInfo.getAppChannel(),
                deviceInfo.getImei1(),
                deviceInfo.getImei2(),
                deviceInfo.getWifiName(),
                deviceInfo.getPhoneName());
        DbUtilsMange.save(info);
        Log.e(TAG, "saveBuriedInfo: " +customizeBuriedKey.getKey()+ " " + info.toString());
    }

    /**
     * 收集定制埋点信息
     *
     * @param customizeBuriedKey  埋点key
     * @param currentLabelKey 埋点标签key
     * @param currentLabelValue 埋点标签label value运行时使用id和值前后都有combine
     */
    public static void saveBuriedInfo(String customizeBuriedKey,String currentLabelKey,String currentLabelValue) {
        AndroidUtil.DeviceInfo deviceInfo = ClientConstant.DEVICE_INFO;
        // String-key form that looks the name up from the enum and keeps both label fields.
        CustomizeBuriedInfo info = new CustomizeBuriedInfo(
                customizeBuriedKey,
                CustomizeBuriedKeyEnum.getNameByKey(customizeBuriedKey),
                ClientConstant.IP,
                ClientConstant.CURRENT_USER_ID,
                currentLabelKey,
                currentLabelValue,
                deviceInfo.getBrand(),
                deviceInfo.getModel(),
                deviceInfo.getRelease(),
                deviceInfo.getAppName(),
                deviceInfo.getAppVersion(),
                deviceInfo.getAppChannel(),
                deviceInfo.getImei1(),
                deviceInfo.getImei2(),
                deviceInfo.getWifiName(),
                deviceInfo.getPhoneName());
        DbUtilsMange.save(info);
        Log.e(TAG, "saveBuriedInfo: " + customizeBuriedKey+ " " + info.toString());
    }


    /**
     * 删除数据
     *
     * @param deleteList
     */
    private static void deleteBuriedInfo(List<CustomizeBuriedInfo> deleteList) {
        // Removes rows for good by ID. BuriedInfoCollectionUtils, by contrast, only flags its rows
        // as deleted.
        if (deleteList != null && deleteList.size() > 0) {
            for (CustomizeBuriedInfo buriedInfo : deleteList) {
                // Relies on each row carrying the ID it was given when saved, since deletion is by
                // ID alone.
                DbUtilsMange.del(CustomizeBuriedInfo.class, buriedInfo.getId());
            }
        }
    }

    /**
     * 更新数据 userId
     */
    public static void updateUserId(){
        /**
         * 修改没有UserId的数据
         */
        List<CustomizeBuriedInfo> updateList = DbUtilsMange.getList(CustomizeBuriedInfo.class, "userId is null or userId=''");
        // The query matches rows whose user ID is either null or empty. Each one is stamped with
        // the current ID, so this belongs after a user ID is known.
        if (updateList != null && updateList.size() > 0) {
            for (CustomizeBuriedInfo buriedInfo : updateList) {
                // If the current ID is itself empty, the rows still match the query and are picked
                // up again on the next call.
                buriedInfo.setUserId(ClientConstant.CURRENT_USER_ID);
                DbUtilsMange.save(buriedInfo);
            }
        }
    }

    public static void uploadAllInfo() {
        // An empty condition selects every stored row. The final list is the exact snapshot that
        // the callback deletes later.
        final List<CustomizeBuriedInfo> customizeBuriedInfoList = DbUtilsMange.getList(CustomizeBuriedInfo.class, "");
        if (customizeBuriedInfoList != null && customizeBuriedInfoList.size() > 0) {
            // The whole snapshot becomes one JSON array string and is sent in a single request.
            String collectionInfoList = CommonUtil.getGson().toJson(customizeBuriedInfoList);
            Log.e(TAG, collectionInfoList);
            WebServiceManage.self().getTraceInterface()
                    .saveActionInfolist(collectionInfoList)
                    .setCallback(new WBaseCallBack<BooleanResponse>() {
                        @Override
                        public void callback(boolean success, boolean expired, Integer code, String message, BooleanResponse response) {
                            // Rows count as uploaded only when the call succeeded, a response
                            // arrived and its data is true.
                            if (success && response != null && response.getData()) {
                                //删除已经成功上传的数据
                                deleteBuriedInfo(customizeBuriedInfoList);
                                Log.e(TAG, "定制埋点信息上传成功");
                            } else {
                                // On failure nothing is deleted, so the same rows are sent again
                                // by the next uploadAllInfo.
                                Log.e(TAG, "定制埋点信息上传失败");

                            }
                        }
                    });
        }
    }
}
