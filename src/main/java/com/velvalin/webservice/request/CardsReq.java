/*
 * Card-list request whose paging and filter values are boxed Integers, so each can be left null
 * instead of defaulting to zero. The full constructor takes every value at once, while the empty
 * one leaves every field null until its setter runs.
 */
package com.velvalin.webservice.request;

public class CardsReq extends BaseReq {
    private Integer page;
    private Integer limit;
    private String sidx;
    private String order;
    private Integer is_hot;
    private Integer bank_id;
    private Integer topic_id;

    public void setBank_id(Integer bank_id) {
        this.bank_id = bank_id;
    }

    public void setIs_hot(Integer is_hot) {
        this.is_hot = is_hot;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setSidx(String sidx) {
        this.sidx = sidx;
    }

    public void setTopic_id(Integer topic_id) {
        this.topic_id = topic_id;
    }

    public CardsReq() {
    }

    /**
     * is_hot, bank_id and topic_id are adjacent Integers, and sidx and order are adjacent Strings,
     * so swapping two arguments of the same type still compiles; callers must keep this exact
     * order.
     */
    public CardsReq(String app_version, String app_package_key, Integer page, Integer limit, String sidx, String order, Integer is_hot, Integer bank_id, Integer topic_id) {
        super(app_version, app_package_key);
        this.page = page;
        this.limit = limit;
        this.sidx = sidx;
        this.order = order;
        this.is_hot = is_hot;
        this.bank_id = bank_id;
        this.topic_id = topic_id;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getSidx() {
        return sidx;
    }

    public String getOrder() {
        return order;
    }

    public Integer getIs_hot() {
        return is_hot;
    }

    public Integer getBank_id() {
        return bank_id;
    }

    public Integer getTopic_id() {
        return topic_id;
    }
}
