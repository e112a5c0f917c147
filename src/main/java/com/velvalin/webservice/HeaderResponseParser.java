/*
 * xUtils response parser that, in checkResponse, logs the version-log and version-url response
 * headers and copies both into the WebServiceManage singleton, then deserializes the body with the
 * shared Gson in parse. parse uses resultType, the full generic type, so parameterized result
 * types keep their type arguments.
 */
package com.velvalin.webservice;

import android.util.Log;

import com.velvalin.acommon.util.CommonUtil;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class HeaderResponseParser implements ResponseParser {
    private static final String TAG = "HeaderResponseParser";

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        Log.e(TAG, "version-log: " + request.getResponseHeader("version-log"));

        Log.e(TAG, "version-url: " + request.getResponseHeader("version-url"));

        WebServiceManage.self().setLog(request.getResponseHeader("version-log"));

        WebServiceManage.self().setUrl(request.getResponseHeader("version-url"));
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        Log.w(TAG, "fromJson: " + result);
        return CommonUtil.getGson().fromJson(result, resultType);
    }
}
