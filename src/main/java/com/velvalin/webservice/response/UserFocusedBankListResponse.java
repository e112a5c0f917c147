/*
 * Carries a list of UserFocusedBank ids inside a BaseResponse. The xUtils annotation assigns
 * HeaderResponseParser to build it, and data stays null until setData is called.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = HeaderResponseParser.class)
public class UserFocusedBankListResponse extends BaseResponse {

    private List<UserFocusedBank> data;

    public UserFocusedBankListResponse() {
        super();
    }

    public void setData(List<UserFocusedBank> data) {
        this.data = data;
    }

    public List<UserFocusedBank> getData() {
        return data;
    }
}
