package com.velvalin.webservice.request;

/**
 * The phone number and the validation code sent to it, on top of the BaseReq fields.
 */
public class LoginReq extends BaseReq {
    private String phone;
    private String validation_code;

    public LoginReq(String app_version, String app_package_key, String phone, String validation_code) {
        super(app_version, app_package_key);
        this.phone = phone;
        this.validation_code = validation_code;
    }

    public String getPhone() {
        return phone;
    }

    public String getValidation_code() {
        return validation_code;
    }
}
