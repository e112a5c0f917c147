/*
 * Response envelope whose payload is a single Boolean; it can be null, so unboxing needs a check
 * first. Parsing goes through HeaderResponseParser.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class BooleanResponse extends BaseResponse {

    private Boolean data;

    public void setData(Boolean data) {
        this.data = data;
    }

    public Boolean getData() {
        return data;
    }
}
