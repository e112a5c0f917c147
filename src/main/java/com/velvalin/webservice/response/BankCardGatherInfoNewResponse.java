/*
 * Response envelope whose data field holds one BankCardGatherInfoNew; the xUtils annotation sends
 * parsing through HeaderResponseParser, and resCode and errorMsg come from BaseResponse.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class BankCardGatherInfoNewResponse extends BaseResponse {

    private BankCardGatherInfoNew data;

    public void setData(BankCardGatherInfoNew data) {
        this.data = data;
    }

    public BankCardGatherInfoNew getData() {
        return data;
    }
}
