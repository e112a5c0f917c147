package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import java.util.Map;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by HeaderResponseParser. data maps a bank to the address of its application page.
 */
@HttpResponse(parser = HeaderResponseParser.class)
public class BankGrabInfoType1Response extends BaseResponse {

    private Map<String, String> data;

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
