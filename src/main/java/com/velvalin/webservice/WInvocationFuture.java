/*
 * Pairs a request's cancel handle with its result callback so the caller can cancel the request;
 * setCallback returns the future for chaining.
 */
package com.velvalin.webservice;

import com.velvalin.webservice.response.BaseResponse;

import org.xutils.common.Callback;

public class WInvocationFuture<T extends BaseResponse> {
    private WBaseCallBack<T> wBaseCallBack;

    private Callback.Cancelable cancelable;

    /**
     * 获取回调对象
     */
    public WBaseCallBack<T> getCallback() {
        return wBaseCallBack;
    }

    /**
     * 设置回调对象
     */
    public WInvocationFuture setCallback(WBaseCallBack<T> baseCallBack) {
        this.wBaseCallBack = baseCallBack;
        return this;
    }


    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }


    /**
     * 取消请求任务
     */
    public void cancelTask() {
        // Cancelling also drops the callback, so errorCatch's null checks skip any later report;
        // with no cancelable set, nothing happens and the callback stays.
        if (cancelable != null) {
            cancelable.cancel();
            wBaseCallBack = null;
        }
    }
}
