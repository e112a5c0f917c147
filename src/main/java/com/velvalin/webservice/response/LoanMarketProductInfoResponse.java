/*
 * Holds the parsed result of an HTTP call whose body xUtils builds through HeaderResponseParser,
 * named in the class annotation. Common response fields come from BaseResponse, and the payload is
 * a list of DataBean records. Each record is a flat set of strings and boxed numbers filled in
 * through plain setters, with getters and value methods supplied by Lombok. Nothing here checks or
 * converts values, so the record keeps whatever the parser sets.
 */
package com.velvalin.webservice.response;

import com.velvalin.webservice.HeaderResponseParser;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils reads this annotation to choose the parser that builds instances of this class, so
 * changing the parser class changes how every such response is read.
 */
@HttpResponse(parser = HeaderResponseParser.class)
public class LoanMarketProductInfoResponse extends BaseResponse {
    /**
     * Stays null until setData runs, so callers of getData must allow for null as well as an empty
     * list.
     */
    private List<DataBean> data;

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<DataBean> getData() {
        return data;
    }
    /**
     * Every field below has a hand-written setter, so Lombok generates no setters. It adds getters
     * such as getProduct_name, plus equals, hashCode, toString and a no-argument constructor.
     */
    @Data
    public static class DataBean implements Serializable{

        /**
         * The numbers are boxed, so a value the parser never sets stays null. Unboxing it into an
         * int or double throws NullPointerException.
         */
        private Integer id;
        private String product_name;
        private String product_name_tag;
        private String product_type;
        private String company_name;
        private String img_url;
        private String target_url;
        /**
         * apply_num is a String while the neighbouring counts are Integer, so code that reads it
         * as a number must parse it itself.
         */
        private String apply_num;
        /**
         * Each bound is stored three ways: a number, a _type string and a _str string. Nothing
         * here keeps them consistent, so setting one leaves the others unchanged.
         */
        private Integer min_loan_quota;
        private String min_loan_quota_type;
        private Integer min_loan_quota_y;
        private Integer max_loan_quota;
        private String min_loan_quota_str;
        private String max_loan_quota_type;
        private String max_loan_quota_str;
        private Integer max_loan_quota_y;
        /**
         * The term bounds follow the same pattern as the quotas, with a number, a _type string and
         * a separate _day number, all set on their own.
         */
        private Integer min_loan_time_limit;
        private String min_loan_time_limit_type;
        private Integer min_loan_time_limit_day;
        private Integer max_loan_time_limit;
        private String max_loan_time_limit_type;
        private Integer max_loan_time_limit_day;
        private Integer trans_money_time;
        private String trans_money_time_type;
        private Integer trans_money_second;
        /**
         * interest is the only Double. interest_meterage and interest_day are independent strings,
         * not derived from it.
         */
        private Double interest;
        private String interest_meterage;
        private String interest_day;

        /**
         * The setters only assign and never validate, so null or out-of-range values are stored
         * unchanged.
         */
        public void setApply_num(String apply_num) {
            this.apply_num = apply_num;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public void setInterest(Double interest) {
            this.interest = interest;
        }

        public void setInterest_day(String interest_day) {
            this.interest_day = interest_day;
        }

        public void setInterest_meterage(String interest_meterage) {
            this.interest_meterage = interest_meterage;
        }

        public void setMax_loan_quota(Integer max_loan_quota) {
            this.max_loan_quota = max_loan_quota;
        }

        public void setMax_loan_quota_str(String max_loan_quota_str) {
            this.max_loan_quota_str = max_loan_quota_str;
        }

        public void setMax_loan_quota_type(String max_loan_quota_type) {
            this.max_loan_quota_type = max_loan_quota_type;
        }

        public void setMax_loan_quota_y(Integer max_loan_quota_y) {
            this.max_loan_quota_y = max_loan_quota_y;
        }

        public void setMax_loan_time_limit(Integer max_loan_time_limit) {
            this.max_loan_time_limit = max_loan_time_limit;
        }

        public void setMax_loan_time_limit_day(Integer max_loan_time_limit_day) {
            this.max_loan_time_limit_day = max_loan_time_limit_day;
        }

        public void setMax_loan_time_limit_type(String max_loan_time_limit_type) {
            this.max_loan_time_limit_type = max_loan_time_limit_type;
        }

        public void setMin_loan_quota(Integer min_loan_quota) {
            this.min_loan_quota = min_loan_quota;
        }

        public void setMin_loan_quota_str(String min_loan_quota_str) {
            this.min_loan_quota_str = min_loan_quota_str;
        }

        public void setMin_loan_quota_type(String min_loan_quota_type) {
            this.min_loan_quota_type = min_loan_quota_type;
        }

        public void setMin_loan_quota_y(Integer min_loan_quota_y) {
            this.min_loan_quota_y = min_loan_quota_y;
        }

        public void setMin_loan_time_limit(Integer min_loan_time_limit) {
            this.min_loan_time_limit = min_loan_time_limit;
        }

        public void setMin_loan_time_limit_day(Integer min_loan_time_limit_day) {
            this.min_loan_time_limit_day = min_loan_time_limit_day;
        }

        public void setMin_loan_time_limit_type(String min_loan_time_limit_type) {
            this.min_loan_time_limit_type = min_loan_time_limit_type;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setProduct_name_tag(String product_name_tag) {
            this.product_name_tag = product_name_tag;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        public void setTarget_url(String target_url) {
            this.target_url = target_url;
        }

        public void setTrans_money_second(Integer trans_money_second) {
            this.trans_money_second = trans_money_second;
        }

        /**
         * trans_money_time, trans_money_time_type and trans_money_second are set separately, so no
         * setter recomputes the others.
         */
        public void setTrans_money_time(Integer trans_money_time) {
            this.trans_money_time = trans_money_time;
        }

        public void setTrans_money_time_type(String trans_money_time_type) {
            this.trans_money_time_type = trans_money_time_type;
        }
    }

}
