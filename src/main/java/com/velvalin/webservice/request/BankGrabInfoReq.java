/*
 * Request that adds only apply_type to the version, package key and platform fields inherited from
 * BaseReq; apply_type stays null unless the three-argument constructor or the setter supplies it.
 */
package com.velvalin.webservice.request;

public class BankGrabInfoReq extends BaseReq {
    private String apply_type;

    public void setApply_type(String apply_type) {
        this.apply_type = apply_type;
    }

    public BankGrabInfoReq() {
    }

    public BankGrabInfoReq(String app_version, String app_package_key, String apply_type) {
        super(app_version, app_package_key);
        this.apply_type = apply_type;
    }

    public String getApply_type() {
        return apply_type;
    }
}
