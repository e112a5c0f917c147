package com.velvalin.hzphcard.common.util;

import android.content.Context;

import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.CheckFrontLockResponse;

/**
 * Reads the front lock: ClientConstant.enabled is true while the server locks this app version
 * (app_lock OPEN), and ClientConstant.maskInfo holds what the locked screens show instead.
 */
public class EnabledParamUtil {

    public interface EnabledParamInterface {
        void success();

        void fail();
    }

    /**
     * The listener may be null. On a failed request the flags keep their last values and fail()
     * runs.
     */
    public static void getEnabledParam(Context context, final EnabledParamInterface listener) {
        WebServiceManage.self().getBankCardInterface().checkFrontLock().setCallback(new WBaseCallBack<CheckFrontLockResponse>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String msg, CheckFrontLockResponse response) {
                if (isSuccess && response != null && response.getData() != null) {
                    CheckFrontLockResponse.CheckFrontLockInfo info = response.getData();
                    ClientConstant.enabled = info.getApp_lock() != null && info.getApp_lock() == CheckFrontLockResponse.OPEN;
                    ClientConstant.maskInfo = info.getMask_info();
                    if (listener != null) {
                        listener.success();
                    }
                } else if (listener != null) {
                    listener.fail();
                }
            }
        });
    }
}
