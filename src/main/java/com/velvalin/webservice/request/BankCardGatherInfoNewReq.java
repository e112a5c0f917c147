/*
 * Request body for a paged listing that also names advert slots. The four-argument constructor
 * fills page and limit, sets the publish position to the home value, and preloads the slot list
 * with both keys. The no-argument constructor leaves page and limit at 0 and the strings and list
 * null until setters run.
 */
package com.velvalin.webservice.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BankCardGatherInfoNewReq extends BaseReq{
    private int page;
    private int limit;
    private String adv_publish_position;
    private List<String> adv_uq_ix_list;

    /**
     * Public slot keys; the four-argument constructor puts both into adv_uq_ix_list, banner first
     * and dialog second.
     */
    public static final String BANNER_INDEX = "adv_pCuAdjL9mFhHpHM";
    public static final String DIALOG_INDEX = "adv_ZesWZHbq4o6J6ph";
    private static final String POSITION_HOME = "1";
    private static final String TYPE_BANNER = "1";
    public void setAdv_publish_position(String adv_publish_position) {
        this.adv_publish_position = adv_publish_position;
    }

    public void setAdv_uq_ix_list(List<String> adv_uq_ix_list) {
        this.adv_uq_ix_list = adv_uq_ix_list;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public BankCardGatherInfoNewReq() {
    }

    public BankCardGatherInfoNewReq(String app_version, String app_package_key, int page, int limit) {
        super(app_version, app_package_key);
        this.page = page;
        this.limit = limit;
        this.adv_publish_position = POSITION_HOME;
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; the list
        // returned by the getter can then grow or shrink.
        this.adv_uq_ix_list = new ArrayList<>(Arrays.asList(BANNER_INDEX, DIALOG_INDEX));
    }

    public int getPage() {
        return page;
    }

    public int getLimit() {
        return limit;
    }

    public String getAdv_publish_position() {
        return adv_publish_position;
    }

    public List<String> getAdv_uq_ix_list() {
        return adv_uq_ix_list;
    }
}
