package com.velvalin.hzphcard;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WInvocationFuture;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BaseResponse;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.runner.RunWith;
import org.xutils.common.task.PriorityExecutor;

/**
 * Base of the tests: the app under Robolectric against the backend stand-in. After each test the
 * process-wide state that a restarted process would lose is cleared, and the stand-in starts
 * afresh.
 */
@RunWith(RobolectricHost.class)
public abstract class AppTest {

    @After
    public void endProcess() throws Exception {
        // The requests a test left running end against its own server first, so that none of
        // them answers into the next test from the restarted one.
        requestsEnded();
        // Images still loading stop too, so that none lays out a screen of this test in the next.
        ImageLoader.getInstance().stop();
        WebServiceManage.self().setToken(null);
        ClientConstant.CURRENT_USER_ID = null;
        ClientConstant.CURRENT_USERNAME = null;
        ClientConstant.CITY_ID = null;
        ClientConstant.CITY_NAME = null;
        ClientConstant.LOCATION_CITY = null;
        ClientConstant.LATITUDE = null;
        ClientConstant.LONGITUDE = null;
        ClientConstant.LAST_LOCATION_TIME = -1;
        ClientConstant.BUSINESS_CIRCLE_ID = -1;
        ClientConstant.KEYWORDS = "";
        ClientConstant.enabled = true;
        ClientConstant.maskInfo = null;
        ClientConstant.SHOW_UPDATE_DIALOG = false;
        RobolectricHost.restartServer();
    }

    /** Waits until the requests the app has started have ended; their answers wait on the main looper. */
    protected static void requestsEnded() {
        Launch.until(() -> {
            Field field = Class.forName("org.xutils.http.HttpTask").getDeclaredField("HTTP_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor http = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
            return http.getActiveCount() == 0 && http.getQueue().isEmpty();
        });
    }

    protected static JsonObject server() {
        return RobolectricHost.server().data();
    }

    /**
     * Waits for the answer to a request and returns what its callback got.
     */
    protected static <T extends BaseResponse> Reply<T> reply(WInvocationFuture<T> future) {
        final Reply<T> reply = new Reply<>();
        future.setCallback(reply);
        Launch.until(() -> reply.done);
        return reply;
    }

    public static class Reply<T extends BaseResponse> implements WBaseCallBack<T> {
        public boolean done;
        public boolean success;
        public boolean reLogin;
        public Integer code;
        public String msg;
        public T body;

        @Override
        public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String msg, T responseEntity) {
            this.success = isSuccess;
            this.reLogin = reLogin;
            this.code = errorCode;
            this.msg = msg;
            this.body = responseEntity;
            this.done = true;
        }
    }
}
