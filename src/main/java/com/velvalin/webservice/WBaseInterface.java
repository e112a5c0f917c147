/*
 * Base for web-service interfaces: holds the WebServiceManage, context and JSON converter, and
 * forwards request building, token lookup and response checks to the manager. Response text is
 * parsed into BaseResponse beans with JsonResponseParser, and the typed helpers run the manager's
 * check on each bean before returning it. errorCatch sorts failures into server result codes,
 * timeouts, expired tokens and everything else, and reports each through one WBaseCallBack call.
 */
package com.velvalin.webservice;

import android.content.Context;

import com.velvalin.acommon.util.ResultTool;
import com.velvalin.webservice.response.BaseResponse;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class WBaseInterface {

    protected Context mContext;
    public JsonResponseParser jsonConverter;
    private WebServiceManage manage;

    public WBaseInterface(WebServiceManage manage,Context context,JsonResponseParser jsonConverter){
        this.manage = manage;
        this.mContext = context;
        this.jsonConverter = jsonConverter;
    }
    /**
     * 系统-强制版本升级
     */
    public static final int FORCED_VSERSION_UPDATE = -900000;

    public static final String APP_SYSTEM = "Android";
    public static final int CODE_SCCUCSS = 0;
    public static final int CODE_FAIL = -1;
    public static final int ORDER_INVALIDATION = -2;
    public static final int PARAM_ERROR = -4;
    public static final int CODE_SYSTEM_CLOSE = -5;


    /**
     * Every branch reports isSuccess false and a null entity, and each checks the callback for
     * null first, because WInvocationFuture.cancelTask clears it; a cancelled request therefore
     * reports nothing.
     */
    protected void errorCatch(WInvocationFuture invocationFuture, Throwable ex) {
        if (ex instanceof ResultTool.ResultException) {
            ResultTool.ResultException resultException = ((ResultTool.ResultException) ex);

            if (invocationFuture.getCallback() != null) {
                // A result code of -9001 is reported as -900000; any other code, e.g. -4, is
                // passed through unchanged with the server's message.
                if (resultException.getCode() == SYSTEM_FORCED_VSERSION_UPDATE) {
                    invocationFuture.getCallback().callback(false, false, FORCED_VSERSION_UPDATE, resultException.getMsg(), null);
                } else {
                    invocationFuture.getCallback().callback(false, false, resultException.getCode(), resultException.getMsg(), null);
                }
            }
        } else if (ex instanceof SocketTimeoutException) {
            if (invocationFuture.getCallback() != null) {
                // Timeouts carry no code, only the timeout message.
                invocationFuture.getCallback().callback(false, false, null, "请求超时", null);
            }
        } else {
            ex.printStackTrace();

            try {
                // Anything other than an HttpException makes this cast throw, and the catch then
                // reports the manager's generic message, as it does for any failure while parsing
                // the body.
                HttpException httpException = (HttpException) ex;
                BaseResponse baseResponse = getBaseResponse(httpException.getResult());
                // Re-login is requested only when the HTTP error code is 401 and the body's result
                // code is -9002; a 401 with another code, e.g. -4, gets the generic message with
                // reLogin false.
                if ("401".equals(httpException.getErrorCode()) && baseResponse.getResCode() == SYSTEM_TOKEN_EXPIRED) { //代表token过期
                    if (invocationFuture.getCallback() != null) {
                        invocationFuture.getCallback().callback(false, true, null, "您的登录状态已过期，请重新登录", null);
                    }
                } else {
                    if(invocationFuture.getCallback() != null){
                        invocationFuture.getCallback().callback(false, false, null, getResMsg(), null);
                    }
                }
            } catch (Exception e) {
                if (invocationFuture.getCallback() != null) {
                    invocationFuture.getCallback().callback(false, false, null, getResMsg(), null);
                }
            }
        }
    }

    /**
     * 系统-token失效
     */
    public static final int SYSTEM_TOKEN_EXPIRED = -9002;
    /**
     * 系统-强制版本升级
     */
    public static final int SYSTEM_FORCED_VSERSION_UPDATE = -9001;

    public String getResMsg(BaseResponse baseResponse) {
        return manage.getResMsg(baseResponse);
    }

    public String getResMsg() {
        return manage.getResMsg(null);
    }

    public void checkRes(BaseResponse baseResponse) {
        manage.checkRes(baseResponse);
    }

    public RequestParams getRequestParams(String uri) {
        return manage.getRequestParams(uri);
    }

    public String getToken() {
        return manage.getToken();
    }

    protected BaseResponse getBaseResponse(String str) {
        return jsonConverter.fromJson(str, BaseResponse.class);
    }

    /**
     * Each parsed bean passes through manage.checkRes before it is returned, so callers only get
     * responses that went through the manager's check.
     */
    protected <T extends BaseResponse> T getBeanFromRes(String str, Class<T> clz) {
        T res = jsonConverter.fromJson(str, clz);
        manage.checkRes(res);
        return res;
    }

    /**
     * Same as above but takes a full Type, for generic response classes.
     */
    protected <T extends BaseResponse> T getBeanFromRes(String str, Type clz) {
        T res = jsonConverter.fromJson(str, clz);
        manage.checkRes(res);
        return res;
    }

}
