/*
 * Holds the offer categories from the server as a list of id and name pairs, with Lombok
 * generating the accessors.
 */
package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The offer categories, one tab each.
 */
@Data
public class ActCategoryInfo implements Serializable {
    private List<ActCategoryBean> act_category;

    /**
     * Each category also gets no-argument and all-field constructors.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ActCategoryBean implements Serializable {
        private Integer id;
        private String name;
    }
}
