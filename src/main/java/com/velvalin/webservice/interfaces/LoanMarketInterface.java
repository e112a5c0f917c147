/*
 * Makes the three loan-market requests. Each sends the app version, the channel as
 * app_package_key, and "Android" as app_system. getMainContentInfo sends them in a GET query
 * string, while the other two POST them as a JSON body built from a map with jsonConverter. Each
 * method starts the xUtils request and returns a WInvocationFuture that holds its Cancelable. On
 * success, checkRes runs and the callback set on the future at that moment receives the parsed
 * response. Errors go to errorCatch, and cancel and finish events are ignored.
 */
package com.velvalin.webservice.interfaces;

import android.content.Context;

import com.velvalin.webservice.JsonResponseParser;
import com.velvalin.webservice.WBaseInterface;
import com.velvalin.webservice.WInvocationFuture;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.LoanMarketMainContentInfoResponse;
import com.velvalin.webservice.response.LoanMarketProductInfoResponse;
import com.velvalin.webservice.response.LoanMarketSecondTabInfoResponse;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoanMarketInterface extends WBaseInterface {
    private static final String TAG = "BankCardInterface";

    public LoanMarketInterface(WebServiceManage webService, Context context, JsonResponseParser parser) {
        super(webService, context, parser);
    }

    /**
     * A GET with no body: the three values are sent as query-string parameters on
     * GET_MAIN_CONTENT_INFO.
     */
    public WInvocationFuture<LoanMarketMainContentInfoResponse> getMainContentInfo() {
        WInvocationFuture wInvocationFuture = new WInvocationFuture();
        RequestParams requestParams = getRequestParams(WebServiceManage.Service.GET_MAIN_CONTENT_INFO);
        requestParams.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        requestParams.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        requestParams.addQueryStringParameter("app_system", "Android");
        // The generic type tells xUtils which response class to parse the body into before
        // onSuccess runs.
        Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.CommonCallback<LoanMarketMainContentInfoResponse>() {
            @Override
            public void onSuccess(LoanMarketMainContentInfoResponse result) {
                // checkRes runs before the callback check, so the result code is checked even when
                // no callback has been set on the future.
                checkRes(result);
                // The callback is read when the response arrives. A callback set after that point
                // never sees this result.
                if (wInvocationFuture.getCallback() != null) {
                    wInvocationFuture.getCallback().callback(true, false, result.getResCode(), getResMsg(result), result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures and parse errors are both handed to errorCatch with the same
                // future, so the caller is notified through that future.
                errorCatch(wInvocationFuture, ex);
            }

            // Left empty, so cancelling through the future's Cancelable produces no notification
            // from this callback object.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Stored only after the request has started, so the future can cancel it from then on.
        wInvocationFuture.setCancelable(cancelable);
        return wInvocationFuture;
    }

    /**
     * Unlike getMainContentInfo, this POSTs the values as JSON, for example
     * {"app_version":"1.0","app_package_key":"c1","app_system":"Android","product_type":"2"}. The
     * key order depends on the HashMap.
     */
    public WInvocationFuture<LoanMarketSecondTabInfoResponse> getSecondTabInfo(String productType) {
        WInvocationFuture wInvocationFuture = new WInvocationFuture();
        RequestParams requestParams = getRequestParams(WebServiceManage.Service.GET_SECOND_TAB_INFO);
        Map<String, Object> params = new HashMap<>();
        params.put("app_version", WebServiceManage.self().getAppVersionName());
        params.put("app_package_key", WebServiceManage.self().getChannel());
        params.put("app_system", "Android");
        params.put("product_type", productType);
        // The map goes through jsonConverter.toJson and is set as the raw request body.
        requestParams.setBodyContent(jsonConverter.toJson(params));
        Callback.Cancelable cancelable = x.http().post(requestParams, new Callback.CommonCallback<LoanMarketSecondTabInfoResponse>() {
            @Override
            public void onSuccess(LoanMarketSecondTabInfoResponse result) {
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
     * Builds the same JSON body as getSecondTabInfo plus query_type, and POSTs it to LOAN_PRODUCT.
     */
    public WInvocationFuture<LoanMarketProductInfoResponse> loanProduct(String productType, String queryType) {
        WInvocationFuture wInvocationFuture = new WInvocationFuture();
        RequestParams requestParams = getRequestParams(WebServiceManage.Service.LOAN_PRODUCT);
        Map<String, Object> params = new HashMap<>();
        params.put("app_version", WebServiceManage.self().getAppVersionName());
        params.put("app_package_key", WebServiceManage.self().getChannel());
        params.put("app_system", "Android");
        params.put("product_type", productType);
        params.put("query_type", queryType);
        requestParams.setBodyContent(jsonConverter.toJson(params));
        Callback.Cancelable cancelable = x.http().post(requestParams, new Callback.CommonCallback<LoanMarketProductInfoResponse>() {
            @Override
            public void onSuccess(LoanMarketProductInfoResponse result) {
                // As in the other calls, checkRes comes first and the callback, if one is set,
                // receives the code, the message from getResMsg and the parsed response.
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
        // Returned at once. The response arrives later through the callback object built above.
        wInvocationFuture.setCancelable(cancelable);
        return wInvocationFuture;
    }
}
