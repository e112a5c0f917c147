/*
 * Response envelope whose data holds one CardInfo object; the xUtils annotation declares
 * HeaderResponseParser as its parser.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class CardsResponse extends BaseResponse {
    private CardInfo data;

    public void setData(CardInfo data) {
        this.data = data;
    }

    public CardInfo getData() {
        return data;
    }
}
