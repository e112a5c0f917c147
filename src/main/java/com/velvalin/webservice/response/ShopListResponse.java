/*
 * Wraps one page of ShopInfo results in a BaseResponse; the xUtils annotation assigns
 * HeaderResponseParser to convert the HTTP reply into it.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class ShopListResponse extends BaseResponse {

    private ShopInfo data;


    public ShopListResponse() {
        super();
    }


    public void setData(ShopInfo data) {
        this.data = data;
    }

    public ShopInfo getData() {
        return data;
    }
}
