/*
 * Response type that xUtils parses through HeaderResponseParser. Beyond what BaseResponse holds,
 * it carries one CityListInfo payload in data.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class CityListResponse extends BaseResponse
{
    public void setData(CityListInfo data)
    {
        this.data = data;
    }

    public CityListInfo getData()
    {
        return data;
    }

    private CityListInfo data;
}
