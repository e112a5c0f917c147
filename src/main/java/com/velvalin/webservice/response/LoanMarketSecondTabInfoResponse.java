package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by HeaderResponseParser. data holds the second-level tabs of one product type.
 */
@HttpResponse(parser = HeaderResponseParser.class)
public class LoanMarketSecondTabInfoResponse extends BaseResponse {

    private List<LoanMarketMainContentInfo.TabsBean> data;

    public void setData(List<LoanMarketMainContentInfo.TabsBean> data) {
        this.data = data;
    }

    public List<LoanMarketMainContentInfo.TabsBean> getData() {
        return data;
    }
}
