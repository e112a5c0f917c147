/*
 * Response envelope whose data is a list of BankGrabInfoType2 entries rather than one object; it
 * is parsed through HeaderResponseParser, and the list is null if never set.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class BankGrabInfoType2Response extends BaseResponse {

    private List<BankGrabInfoType2> data;

    public void setData(List<BankGrabInfoType2> data) {
        this.data = data;
    }

    public List<BankGrabInfoType2> getData() {
        return data;
    }
}
