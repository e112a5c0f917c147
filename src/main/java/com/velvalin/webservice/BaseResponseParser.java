/*
 * Deserializes xUtils HTTP response text as JSON into the caller's requested type, using the
 * shared Gson instance.
 */
package com.velvalin.webservice;

import android.util.Log;

import com.velvalin.acommon.util.CommonUtil;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/** 网络服务返回数据解析 */
public class BaseResponseParser implements ResponseParser {
    private static final String TAG = "BaseResponseParser";

    /**
     * Does nothing with the request, so no status or header check happens here.
     */
    @Override
    public void checkResponse(UriRequest request) throws Throwable {

    }

    @Override
    public Object parse(Type dataType, Class<?> callType, String resultStr) throws Throwable {
        Log.e(TAG, "parse: " + resultStr);
        // Passing dataType as a Type keeps generic arguments such as List element types.
        return CommonUtil.getGson().fromJson(resultStr, dataType);
    }
}
