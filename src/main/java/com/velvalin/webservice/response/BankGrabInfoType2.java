/*
 * Serializable pair of a bank name and a URL string, used as the element type of
 * BankGrabInfoType2Response's list; both fields stay null until their setters run.
 */
package com.velvalin.webservice.response;

import java.io.Serializable;

public class BankGrabInfoType2 implements Serializable {
    private String bank_name;
    private String bank_apply_success_url;

    public void setBank_apply_success_url(String bank_apply_success_url) {
        this.bank_apply_success_url = bank_apply_success_url;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_apply_success_url() {
        return bank_apply_success_url;
    }

    public String getBank_name() {
        return bank_name;
    }
}
