/*
 * Response type that xUtils parses through HeaderResponseParser. Its payload is a list of
 * DiscountBanner entries, and data stays null until it is set.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class DiscountBannerResponse extends BaseResponse {
    public void setData(List<DiscountBanner> data) {
        this.data = data;
    }

    public List<DiscountBanner> getData() {
        return data;
    }

    private List<DiscountBanner> data;
}
