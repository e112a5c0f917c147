package com.velvalin.webservice.request;

/**
 * Paging of the gather-info call on top of the BaseReq fields.
 */
public class BankCardGatherInfoReq extends BaseReq {
    private int page;
    private int limit;

    public BankCardGatherInfoReq(String app_version, String app_package_key, int page, int limit) {
        super(app_version, app_package_key);
        this.page = page;
        this.limit = limit;
    }

    public int getPage() {
        return page;
    }

    public int getLimit() {
        return limit;
    }
}
