/*
 * Newer card-page payload that pairs advert slots with hot cards. Each Adv carries a slot key and
 * its own list of AdvFile entries, each holding a file URL and a link. Hotcard has the same fields
 * as the older payload's card entry but uses a boxed Integer id. Fields stay null until set, and
 * getters return the stored references.
 */
package com.velvalin.webservice.response;

import java.util.List;

import lombok.Data;

public class BankCardGatherInfoNew {

    /**
     * Adverts stay in the order they were set; no lookup by slot key is provided, so finding one
     * slot means scanning this list and comparing getAdv_uq_ix.
     */
    private List<Adv> advList;
    private List<Hotcard> hotcards;

    public void setAdvList(List<Adv> advList) {
        this.advList = advList;
    }

    public void setHotcards(List<Hotcard> hotcards) {
        this.hotcards = hotcards;
    }

    public List<Hotcard> getHotcards() {
        return hotcards;
    }

    public List<Adv> getAdvList() {
        return advList;
    }

    @Data
    public static class AdvFile {
        private Integer id;
        private String file_oss_url;
        private String link_url;

        public void setId(Integer id) {
            this.id = id;
        }

        public void setFile_oss_url(String file_oss_url) {
            this.file_oss_url = file_oss_url;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }

        public Integer getId() {
            return id;
        }

        public String getFile_oss_url() {
            return file_oss_url;
        }

        public String getLink_url() {
            return link_url;
        }
    }

    @Data
    public static class Adv {
        private Integer id;
        private String adv_uq_ix;
        private List<AdvFile> advFileList;

        public void setId(Integer id) {
            this.id = id;
        }

        public void setAdv_uq_ix(String adv_uq_ix) {
            this.adv_uq_ix = adv_uq_ix;
        }

        public void setAdvFileList(List<AdvFile> advFileList) {
            this.advFileList = advFileList;
        }

        public Integer getId() {
            return id;
        }

        public String getAdv_uq_ix() {
            return adv_uq_ix;
        }

        public List<AdvFile> getAdvFileList() {
            return advFileList;
        }
    }


    public static class Hotcard {
        /**
         * Integer rather than int, so a missing id stays null here, unlike the int id of the older
         * Hotcard, which reads 0.
         */
        private Integer id;
        private String brief_desc;
        private String apply_url;
        private String img_url;
        private String apply_num_str;
        private String name;
        private String apply_num;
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

        public void setId(Integer id) {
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
         * This order puts apply_num_str before name and apply_num, unlike the older Hotcard
         * constructor, so code moving between the two must reorder its arguments.
         */
        public Hotcard(Integer id, String brief_desc, String apply_url, String img_url, String apply_num_str, String name, String apply_num, List<String> card_property_list, List<String> sparkle_list) {
            this.id = id;
            this.brief_desc = brief_desc;
            this.apply_url = apply_url;
            this.img_url = img_url;
            this.apply_num_str = apply_num_str;
            this.name = name;
            this.apply_num = apply_num;
            this.card_property_list = card_property_list;
            this.sparkle_list = sparkle_list;
        }

        public Hotcard() {
        }

        public Integer getId() {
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

        public String getApply_num_str() {
            return apply_num_str;
        }

        public String getName() {
            return name;
        }

        public String getApply_num() {
            return apply_num;
        }

        public List<String> getCard_property_list() {
            return card_property_list;
        }

        public List<String> getSparkle_list() {
            return sparkle_list;
        }
    }
}
