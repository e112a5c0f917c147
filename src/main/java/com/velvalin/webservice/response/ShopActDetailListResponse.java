/*
 * Wraps a ShopActDetailInfo payload in a BaseResponse; the xUtils HttpResponse annotation names
 * HeaderResponseParser as the class that turns the HTTP reply into this object.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class ShopActDetailListResponse extends BaseResponse{

    private ShopActDetailInfo data;

    public ShopActDetailListResponse() {
    }

    public void setData(ShopActDetailInfo data) {
        this.data = data;
    }

    public ShopActDetailInfo getData() {
        return data;
    }
}
