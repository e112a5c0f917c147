/*
 * Carries the application-status payload of a login-related response, which xUtils builds through
 * LoginHeaderResponseParser, while BaseResponse holds the shared fields.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.LoginHeaderResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser= LoginHeaderResponseParser.class)
public class LoginApplicationStatusResponse extends BaseResponse {

    private ApplicationStatusInfo data;

    public void setData(ApplicationStatusInfo data) {
        this.data = data;
    }
    public ApplicationStatusInfo getData() {
        return data;
    }
}
