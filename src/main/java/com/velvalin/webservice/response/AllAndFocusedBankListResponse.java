/*
 * Response envelope whose data field holds one AllAndFocusedBank; the xUtils annotation sends
 * parsing through HeaderResponseParser, and the status fields are inherited from BaseResponse.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class AllAndFocusedBankListResponse extends BaseResponse {

    private AllAndFocusedBank data;

    public void setData(AllAndFocusedBank data) {
        this.data = data;
    }

    public AllAndFocusedBank getData() {
        return data;
    }
}
