package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * What the filter drawer offers: every bank and the business districts of the city asked for.
 */
@Data
public class FilterCityAndBankListInfo implements Serializable {
    private List<BankAllBean> bank_all;
    private List<ChildCityBean> child_city;

    @Data
    public static class BankAllBean implements Serializable {
        private Integer id;
        private String name;
        private String name_short;
    }

    @Data
    public static class ChildCityBean implements Serializable {
        private Integer id;
        private String name;
    }
}
