package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Every city (name_en is its pinyin, whose first letter indexes the list) and the hot ones.
 */
@Data
public class CityListInfo implements Serializable {
    private List<CityHotBean> city_hot;
    private List<CityAllBean> city_all;

    @Data
    public static class CityHotBean implements Serializable {
        private Integer id;
        private String name;
    }

    @Data
    public static class CityAllBean implements Serializable {
        private Integer id;
        private String name;
        private String name_en;
    }
}
