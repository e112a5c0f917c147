/*
 * Models the reply to a front-end lock check. xUtils hands the HTTP response to
 * HeaderResponseParser, which produces this object. Its data field holds one CheckFrontLockInfo
 * with the app system, version, lock flag and a nested MaskInfo.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class CheckFrontLockResponse extends BaseResponse {
    public static final int CLOSE=0;//不锁app
    public static final int OPEN=1;//锁app

    /**
     * Lombok generates getters, setters, equals, hashCode and toString here. The boxed Integer
     * fields can hold null, so callers that unbox them need a null check first.
     */
    @Data
    @ToString
    public static class CheckFrontLockInfo implements Serializable{
        private Integer id;
        private Integer app_system;
        private String app_system_desc;
        private String app_version;
        private Integer app_lock;
        private MaskInfo mask_info;
    }

    @Data
    @ToString
    public static class MaskInfo implements Serializable {
        private String card_gather_info;
        private String dc_url;
        private String home_hot_card_info;
    }

    public void setData(CheckFrontLockInfo data) {
        this.data = data;
    }

    public CheckFrontLockInfo getData() {
        return data;
    }

    private CheckFrontLockInfo data;
}
