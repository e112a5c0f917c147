/*
 * Response parser for replies that carry a session token: checkResponse stores the access-token
 * header in WebServiceManage along with the version-log and version-url headers, without logging
 * them, and parse deserializes the body with the shared Gson into the requested generic type.
 */
package com.velvalin.webservice;

import android.util.Log;

import com.velvalin.acommon.util.CommonUtil;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class LoginHeaderResponseParser implements ResponseParser {
    private static final String TAG = "LoginHeaderResParser";

    @Override
    public void checkResponse(UriRequest request) throws Throwable {

        WebServiceManage.self().setToken(request.getResponseHeader("access-token"));

        WebServiceManage.self().setLog(request.getResponseHeader("version-log"));

        WebServiceManage.self().setUrl(request.getResponseHeader("version-url"));
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        Log.w(TAG, "fromJson: " + result);
        return CommonUtil.getGson().fromJson(result, resultType);
    }
}
