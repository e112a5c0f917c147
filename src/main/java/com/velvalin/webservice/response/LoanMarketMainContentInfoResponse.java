/*
 * Response type that xUtils parses through HeaderResponseParser. Beyond what BaseResponse holds,
 * it carries one LoanMarketMainContentInfo payload exposed through getData.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class LoanMarketMainContentInfoResponse extends BaseResponse
{
    public void setData(LoanMarketMainContentInfo data)
    {
        this.data = data;
    }

    public LoanMarketMainContentInfo getData()
    {
        return data;
    }

    private LoanMarketMainContentInfo data;
}
