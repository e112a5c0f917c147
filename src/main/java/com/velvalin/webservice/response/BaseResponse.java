/*
 * Status fields shared by every response envelope shown here. resCode is a boxed Integer, so an
 * absent code reads as null, and unboxing it without a check throws.
 */
package com.velvalin.webservice.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    protected Integer resCode;
    protected String errorMsg;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResCode(Integer resCode) {
        this.resCode = resCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Integer getResCode() {
        return resCode;
    }
}
