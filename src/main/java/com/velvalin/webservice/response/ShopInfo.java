/*
 * Holds one page of shop results: paging counters plus a list of BrandListBean entries. Each entry
 * is a shop location with its distance fields and a list of BankListBean summaries, each naming a
 * bank and an activity title. All types are mutable Serializable beans that start empty and are
 * filled through setters with no validation, so every boxed field is null until set.
 */
package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

public class ShopInfo implements Serializable  {
    public static final int NO_GPS = 2;
    public static final int HAVE_GPS = 1;
    /**
     * The paging fields are boxed, so unset values are null. haveNextPage in particular must be
     * null-checked before it is used in a condition, because unboxing null throws
     * NullPointerException.
     */
    private Integer totalCount;
    private Integer pageSize;
    private Boolean haveNextPage;
    private Integer currPage;
    /**
     * Stored and returned by reference. No relation to pageSize or totalCount is enforced, so the
     * list length need not match either value.
     */
    private List<BrandListBean> list;

    public ShopInfo() {
        super();
    }

    public void setCurrPage(Integer currPage) {
        this.currPage = currPage;
    }

    public void setHaveNextPage(Boolean haveNextPage) {
        this.haveNextPage = haveNextPage;
    }

    public void setList(List<BrandListBean> list) {
        this.list = list;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Boolean getHaveNextPage() {
        return haveNextPage;
    }

    public Integer getCurrPage() {
        return currPage;
    }

    public List<BrandListBean> getList() {
        return list;
    }

    /**
     * A flat summary of a bank and one activity title, unlike the nested Bank and Act of
     * ShopActDetailInfo, and it carries no ids.
     */
    public static class BankListBean implements Serializable {
        private String name;
        private String name_short;
        private String act_title;

        public BankListBean() {
            super();
        }


        public void setAct_title(String act_title) {
            this.act_title = act_title;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName_short(String name_short) {
            this.name_short = name_short;
        }

       public String getName() {
            return name;
        }

        public String getName_short() {
            return name_short;
        }

        public String getAct_title() {
            return act_title;
        }
    }

    /**
     * One shop in the list. id and brand_id are separate Integers with no check tying them
     * together. user_distance is a String and user_distance_type an Integer, and each is null
     * until set.
     */
    public static class BrandListBean implements Serializable {
        private Integer id;
        private String name;
        private String address;
        /**
         * Bank activity summaries for this shop; the field is null, not an empty list, if it was
         * never set.
         */
        private List<BankListBean> bank_act_simple_list;
        private Integer brand_id;
        private String logo_small;
        private String user_distance;
        private Integer user_distance_type;


        public BrandListBean() {
            super();
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBank_act_simple_list(List<BankListBean> bank_act_simple_list) {
            this.bank_act_simple_list = bank_act_simple_list;
        }

        public void setBrand_id(Integer brand_id) {
            this.brand_id = brand_id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLogo_small(String logo_small) {
            this.logo_small = logo_small;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUser_distance(String user_distance) {
            this.user_distance = user_distance;
        }

        public void setUser_distance_type(Integer user_distance_type) {
            this.user_distance_type = user_distance_type;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public Integer getBrand_id() {
            return brand_id;
        }

        public String getLogo_small() {
            return logo_small;
        }

        public String getUser_distance() {
            return user_distance;
        }

        public Integer getUser_distance_type() {
            return user_distance_type;
        }

        public List<BankListBean> getBank_act_simple_list() {
            return bank_act_simple_list;
        }
    }
}
