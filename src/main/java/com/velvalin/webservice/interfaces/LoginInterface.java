/*
 * Handles login-related requests. getIP runs a plain HttpURLConnection GET inside x.task() and
 * reports the address or a failure through a BaseListener. The other three use the xUtils pattern
 * of returning a WInvocationFuture with its Cancelable, running checkRes on success and errorCatch
 * on error. getValidationCode signs the phone number with a request time, checkValidationCode
 * posts a LoginReq body, and checkAccessToken sends the stored token as a header.
 */
package com.velvalin.webservice.interfaces;

import android.content.Context;
import android.util.Log;

import com.velvalin.acommon.util.CommonUtil;
import com.velvalin.acommon.util.EncryptionUtils;
import com.velvalin.webservice.BaseListener;
import com.velvalin.webservice.JsonResponseParser;
import com.velvalin.webservice.WBaseInterface;
import com.velvalin.webservice.WInvocationFuture;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.request.LoginReq;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.LoginApplicationStatusResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginInterface extends WBaseInterface {
    private static final String TAG = "LoginInterface";

    public LoginInterface(WebServiceManage webService, Context context, JsonResponseParser parser) {
        super(webService, context, parser);
    }

    /**
     * The listener is called from inside the runnable given to x.task(), not posted elsewhere, and
     * may be null. It gets success(ip) only for HTTP 200 with a JSON "code" of "0" and a data.ip
     * value. All other outcomes call fail(""), including exceptions.
     */
    public void getIP(final BaseListener<String> listener) {
        x.task().run(new Runnable() {

            @Override
            public void run() {
                try {
                    String userAgent = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36";
                    String ipUrl = WebServiceManage.Service.GET_IP;

                    StringBuilder inputLine = new StringBuilder();
                    String read;
                    URL url = new URL(ipUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Turning caching off makes each call ask the service again rather than reuse
                    // an earlier answer.
                    urlConnection.setUseCaches(false);//设置不要缓存
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("user-agent", userAgent);
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                        while ((read = br.readLine()) != null) {
                            // Each line gets a newline appended. This does not affect JSON
                            // parsing, since whitespace between tokens is ignored.
                            inputLine.append(read + "\n");
                        }
                        br.close();
                        // Malformed JSON throws JSONException here. The catch block below reports
                        // that to MobclickAgent and calls fail("").
                        JSONObject jsonObject = new JSONObject(inputLine.toString());

                        // getString throws if "code" is missing. If the value is the number 0,
                        // Android's org.json converts it to the string "0", so the check below
                        // still passes.
                        String code = jsonObject.getString("code");
                        Log.e(TAG, "getIP: " + inputLine.toString());
                        if (code.equals("0")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String ip = data.getString("ip");
                            Log.e("提示", "您的IP地址是：" + ip);
                            if (listener != null) {
                                listener.success(ip);
                            }
                        } else {
                            Log.e("提示", "IP接口异常，无法获取IP地址！");
                            if (listener != null) {
                                listener.fail("");
                            }
                        }
                    } else {
                        // On a non-200 status the connection is disconnected without reading the
                        // body, and the failure is reported.
                        urlConnection.disconnect();
                        Log.e("提示", "网络连接异常，无法获取IP地址！");
                        if (listener != null) {
                            listener.fail("");
                        }
                    }
                } catch (Exception e) {
                    // mContext comes from WBaseInterface. Every exception from the block above is
                    // reported here before the listener is told of the failure.
                    MobclickAgent.reportError(mContext, e);
                    Log.e("提示", "网络连接异常，无法获取IP地址！");
                    if (listener != null) {
                        listener.fail("");
                    }
                }
            }

        });
    }

    /**
     * The phone number becomes the last path segment, so "12345" requests GET_VALIDATION_CODE +
     * "12345". The version, channel and platform travel in the query string.
     */
    public WInvocationFuture<BooleanResponse> getValidationCode(String phone) {
        WInvocationFuture wInvocationFuture = new WInvocationFuture();
        // The phone number is joined to the URL as it is, with no escaping.
        RequestParams requestParams = getRequestParams(WebServiceManage.Service.GET_VALIDATION_CODE + phone);
        requestParams.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        requestParams.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        requestParams.addQueryStringParameter("app_system", "Android");
        // The time is read once, so the req-time header and the input to the signature are the
        // same value.
        String time = CommonUtil.getNowTime();
        requestParams.addHeader("req-time", time);
        // The signature covers the phone number and that timestamp.
        requestParams.addHeader("sign", EncryptionUtils.sign(phone, time));
        Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.CommonCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                checkRes(result);
                if (wInvocationFuture.getCallback() != null) {
                    wInvocationFuture.getCallback().callback(true, false, result.getResCode(), getResMsg(result), result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorCatch(wInvocationFuture, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        wInvocationFuture.setCancelable(cancelable);
        return wInvocationFuture;
    }

    /**
     * POSTs a LoginReq built from the app version, channel, phone number and entered code as the
     * JSON body. Unlike getValidationCode, it adds no time or signature headers.
     */
    public WInvocationFuture<LoginApplicationStatusResponse> checkValidationCode(String phone, String validationCode) {
        WInvocationFuture wInvocationFuture = new WInvocationFuture();
        RequestParams requestParams = getRequestParams(WebServiceManage.Service.CHECK_VALIDATION_CODE);
        // The version and channel are read from the singleton at call time, so init must already
        // have run.
        requestParams.setBodyContent(jsonConverter.toJson(new LoginReq(WebServiceManage.self().getAppVersionName(), WebServiceManage.self().getChannel(), phone, validationCode)));
        Callback.Cancelable cancelable = x.http().post(requestParams, new Callback.CommonCallback<LoginApplicationStatusResponse>() {
            @Override
            public void onSuccess(LoginApplicationStatusResponse result) {
                checkRes(result);
                if (wInvocationFuture.getCallback() != null) {
                    wInvocationFuture.getCallback().callback(true, false, result.getResCode(), getResMsg(result), result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorCatch(wInvocationFuture, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        wInvocationFuture.setCancelable(cancelable);
        return wInvocationFuture;
    }

    /**
     * A GET that carries the same three query parameters as the other GET calls, plus the stored
     * token in the access-token header.
     */
    public WInvocationFuture<BooleanResponse> checkAccessToken() {
        WInvocationFuture wInvocationFuture = new WInvocationFuture();
        RequestParams requestParams = getRequestParams(WebServiceManage.Service.CHECK_ACCESS_TOKEN);
        requestParams.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        requestParams.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        requestParams.addQueryStringParameter("app_system", "Android");
        // Reads the token when the request is built, so a token set after this call has started is
        // not used.
        requestParams.addHeader("access-token", WebServiceManage.self().getToken());
        Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.CommonCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                // The result is checked and handed on the same way as in the other calls: checkRes
                // runs first, then the callback set on the future, if any.
                checkRes(result);
                if (wInvocationFuture.getCallback() != null) {
                    wInvocationFuture.getCallback().callback(true, false, result.getResCode(), getResMsg(result), result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorCatch(wInvocationFuture, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Holding the Cancelable lets the caller stop the token check, and onCancelled then does
        // nothing.
        wInvocationFuture.setCancelable(cancelable);
        return wInvocationFuture;
    }


}
