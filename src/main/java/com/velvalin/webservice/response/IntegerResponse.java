package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by HeaderResponseParser. data is the count the server reports, boxed so that it may be null.
 */
@HttpResponse(parser = HeaderResponseParser.class)
public class IntegerResponse extends BaseResponse {

    private Integer data;

    public void setData(Integer data) {
        this.data = data;
    }

    public Integer getData() {
        return data;
    }
}
