/*
 * Fields shared by every request class shown here: platform name, package key and app version,
 * kept Serializable along with its subclasses.
 */
package com.velvalin.webservice.request;

import java.io.Serializable;

public class BaseReq implements Serializable {
    /**
     * Starts as Android for every instance, whichever constructor built it, because neither
     * constructor assigns it; only setApp_system changes it.
     */
    protected String app_system = "Android";
    protected String app_package_key;
    protected String app_version;

    public void setApp_package_key(String app_package_key) {
        this.app_package_key = app_package_key;
    }

    public void setApp_system(String app_system) {
        this.app_system = app_system;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public BaseReq() {
    }

    public BaseReq(String app_version, String app_package_key) {
        this.app_version = app_version;
        this.app_package_key = app_package_key;
    }

    public String getApp_system() {
        return app_system;
    }

    public String getApp_package_key() {
        return app_package_key;
    }
}
