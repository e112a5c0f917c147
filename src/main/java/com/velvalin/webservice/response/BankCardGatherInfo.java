/*
 * Payload for a card page made of three independent lists: banks, hot cards and topics. Each entry
 * type is a static nested class, so instances can be created without an outer object. Unlike the
 * request classes and BaseResponse, this payload does not implement Serializable. Every field
 * starts null or 0 until a setter runs, so readers must handle a null list as well as an empty
 * one.
 */
package com.velvalin.webservice.response;

import java.util.List;

public class BankCardGatherInfo {

    /**
     * Any of the three lists is null if its setter never ran; the getters return the stored list
     * itself rather than a copy.
     */
    private List<Bank> banks;
    private List<Hotcard> hotcards;
    private List<Topic> topics;

    public void setBanks(List<Bank> banks) {
        this.banks = banks;
    }

    public void setHotcards(List<Hotcard> hotcards) {
        this.hotcards = hotcards;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public List<Hotcard> getHotcards() {
        return hotcards;
    }

    public List<Bank> getBanks() {
        return banks;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * One bank entry. The int fields id and collect_apply_url_status read 0 when never set, so a
     * real 0 cannot be told apart from a missing value; the strings stay null until set.
     */
    public static class Bank {
        private int id;
        private String name;
        private String name_short;
        private String logo_url;
        private String collect_apply_url;
        /**
         * Carried next to collect_apply_url only; this class never reads or interprets the status
         * value.
         */
        private int collect_apply_url_status;
        private String description;

        public void setCollect_apply_url(String collect_apply_url) {
            this.collect_apply_url = collect_apply_url;
        }

        public void setCollect_apply_url_status(int collect_apply_url_status) {
            this.collect_apply_url_status = collect_apply_url_status;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName_short(String name_short) {
            this.name_short = name_short;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getName_short() {
            return name_short;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public String getDescription() {
            return description;
        }

        public int getCollect_apply_url_status() {
            return collect_apply_url_status;
        }

        public String getCollect_apply_url() {
            return collect_apply_url;
        }
    }

    /**
     * One hot card entry. The all-arguments constructor builds entries in code, and the
     * no-argument constructor leaves every reference null and id at 0 for setter-based filling.
     */
    public static class Hotcard {
        private int id;
        private String brief_desc;
        private String apply_url;
        private String img_url;
        private String name;
        /**
         * apply_num and apply_num_str are both Strings; nothing here derives one from the other,
         * so each must be set on its own.
         */
        private String apply_num;
        private String apply_num_str;
        /**
         * Both string lists are stored as given by the setter and the constructor, so later
         * changes to the caller's list show through the getters.
         */
        private List<String> card_property_list;
        private List<String> sparkle_list;

        public void setApply_num(String apply_num) {
            this.apply_num = apply_num;
        }

        public void setApply_num_str(String apply_num_str) {
            this.apply_num_str = apply_num_str;
        }

        public void setApply_url(String apply_url) {
            this.apply_url = apply_url;
        }

        public void setBrief_desc(String brief_desc) {
            this.brief_desc = brief_desc;
        }

        public void setCard_property_list(List<String> card_property_list) {
            this.card_property_list = card_property_list;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSparkle_list(List<String> sparkle_list) {
            this.sparkle_list = sparkle_list;
        }

        /**
         * Seven Strings sit next to each other in this signature (name comes after img_url and
         * before apply_num), so two swapped arguments still compile.
         */
        public Hotcard(int id, String brief_desc, String apply_url, String img_url, String name, String apply_num, String apply_num_str, List<String> card_property_list, List<String> sparkle_list) {
            this.id = id;
            this.brief_desc = brief_desc;
            this.apply_url = apply_url;
            this.img_url = img_url;
            this.name = name;
            this.apply_num = apply_num;
            this.apply_num_str = apply_num_str;
            this.card_property_list = card_property_list;
            this.sparkle_list = sparkle_list;
        }

        public Hotcard() {
        }

        public int getId() {
            return id;
        }

        public String getBrief_desc() {
            return brief_desc;
        }

        public String getApply_url() {
            return apply_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getName() {
            return name;
        }

        public String getApply_num() {
            return apply_num;
        }

        public String getApply_num_str() {
            return apply_num_str;
        }

        public List<String> getCard_property_list() {
            return card_property_list;
        }

        public List<String> getSparkle_list() {
            return sparkle_list;
        }
    }

    /**
     * One topic entry with only the implicit no-argument constructor, so it is filled entirely
     * through setters; id is an int and reads 0 if never set.
     */
    public static class Topic {
        private int id;
        private String name;
        private String img_url;
        private String collect_apply_url;

        public void setCollect_apply_url(String collect_apply_url) {
            this.collect_apply_url = collect_apply_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getCollect_apply_url() {
            return collect_apply_url;
        }
    }

}
