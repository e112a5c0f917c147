/*
 * Response envelope whose data field holds one BankCardGatherInfo; the xUtils annotation sends
 * parsing through HeaderResponseParser, and the status fields are inherited from BaseResponse.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class BankCardGatherInfoResponse extends BaseResponse {

    private BankCardGatherInfo data;

    public void setData(BankCardGatherInfo data) {
        this.data = data;
    }

    public BankCardGatherInfo getData() {
        return data;
    }
}
