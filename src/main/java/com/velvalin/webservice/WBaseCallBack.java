/*
 * Single result callback: success flag, re-login flag, nullable error code, message and parsed
 * response.
 */
package com.velvalin.webservice;

import com.velvalin.webservice.response.BaseResponse;

public interface WBaseCallBack<T extends BaseResponse> {
    void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String msg, T responseEntity);
}
