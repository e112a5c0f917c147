/*
 * Posts trace records to the server: each public method hands a caller-built JSON string to the
 * shared post helper with its own service address, and gets back a WInvocationFuture at once. The
 * xUtils request runs in the background. Its answer goes to whatever callback is set on the future
 * by the time it arrives, and failures go through the base class's errorCatch.
 */
package com.velvalin.webservice.interfaces;

import android.content.Context;

import com.velvalin.webservice.JsonResponseParser;
import com.velvalin.webservice.WBaseInterface;
import com.velvalin.webservice.WInvocationFuture;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Trace endpoints: the JSON that the caller already made is posted as the body unchanged.
 */
public class TraceInterface extends WBaseInterface {

    public TraceInterface(WebServiceManage webService, Context context, JsonResponseParser parser) {
        super(webService, context, parser);
    }

    /**
     * Posts a JSON array of buried-point records.
     */
    public WInvocationFuture<BooleanResponse> saveActionInfolist(String json) {
        return post(WebServiceManage.Service.SAVE_ACTION_INFO_LIST, json);
    }

    /**
     * Posts what a page's apply form was filled with.
     */
    public WInvocationFuture<BooleanResponse> grabUserBankInputInfo(String json) {
        return post(WebServiceManage.Service.GRAB_USER_BANK_INPUT_INFO, json);
    }

    /**
     * The JSON string is sent as the raw request body, so it must already be valid for the
     * endpoint; nothing here serializes or checks it.
     */
    private WInvocationFuture<BooleanResponse> post(String url, String json) {
        final WInvocationFuture<BooleanResponse> iFuture = new WInvocationFuture<>();
        RequestParams params = getRequestParams(url);
        params.setBodyContent(json);
        iFuture.setCancelable(x.http().post(params, new Callback.CommonCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                checkRes(result);
                // With no callback set, the answer is dropped after checkRes. On this path reLogin
                // is always false.
                if (iFuture.getCallback() != null) {
                    iFuture.getCallback().callback(true, false, result.getResCode(), getResMsg(result), result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorCatch(iFuture, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        }));
        return iFuture;
    }
}
