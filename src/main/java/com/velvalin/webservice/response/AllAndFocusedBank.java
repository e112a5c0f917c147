/*
 * Serializable payload holding a list of bank entries and a separate list of Integer values.
 * Nothing in this class links the two lists, and the outer class carries no Lombok annotation even
 * though Data is imported.
 */
package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

public class AllAndFocusedBank implements Serializable{

    private List<AllBanksBean> allBanks;
    private List<Integer> focusedBanks;

    public void setAllBanks(List<AllBanksBean> allBanks) {
        this.allBanks = allBanks;
    }

    public void setFocusedBanks(List<Integer> focusedBanks) {
        this.focusedBanks = focusedBanks;
    }

    public List<AllBanksBean> getAllBanks() {
        return allBanks;
    }

    public List<Integer> getFocusedBanks() {
        return focusedBanks;
    }

    @Data
    public static class AllBanksBean implements Serializable {
        private Integer id;
        private String name;
        private String name_short;

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName_short(String name_short) {
            this.name_short = name_short;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getName_short() {
            return name_short;
        }
    }
}
