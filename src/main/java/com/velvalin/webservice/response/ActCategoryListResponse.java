/*
 * Response envelope whose payload is one ActCategoryInfo; the xUtils annotation sends parsing of
 * this class through HeaderResponseParser, and resCode and errorMsg come from BaseResponse.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class ActCategoryListResponse extends BaseResponse {

    private ActCategoryInfo data;

    public void setData(ActCategoryInfo data) {
        this.data = data;
    }

    public ActCategoryInfo getData() {
        return data;
    }
}
