/*
 * Response type that xUtils parses through HeaderResponseParser. Beyond what BaseResponse holds,
 * it carries one FilterCityAndBankListInfo payload exposed through getData.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class FilterCityAndBankListResponse extends BaseResponse {
    public void setData(FilterCityAndBankListInfo data) {
        this.data = data;
    }

    public FilterCityAndBankListInfo getData() {
        return data;
    }

    private FilterCityAndBankListInfo data;
}
