package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

/**
 * Response payload for shop activity details, grouped as bank and activity pairs with their shops.
 * Field and accessor names keep the underscore spelling, so bean property names match them
 * exactly; renaming one changes the property any reflection-based mapper looks for.
 */
public class ShopActDetailInfo implements Serializable {
    /**
     * Neither constant is referenced in this class. Both are plain ints, so comparing one with a
     * boxed Integer field unboxes that field and throws NullPointerException when it is null.
     */
    public static final int NO_GPS = 2;
    public static final int HAVE_GPS = 1;
    private List<BrandAct> shop_act_list;

    public ShopActDetailInfo() {
        super();
    }

    public void setShop_act_list(List<BrandAct> shop_act_list) {
        this.shop_act_list = shop_act_list;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up here; it
     * is null until the setter runs.
     */
    public List<BrandAct> getShop_act_list() {
        return shop_act_list;
    }

    /**
     * Coordinates stay as text; parse them before doing arithmetic and expect null when never set.
     * There is no toString override, so printing this shows only the class name and hash.
     */
    public static class CoordinateBean implements Serializable {
        private String latitude;
        private String longitude;

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    public static class Shop implements Serializable {
        private Integer id;
        private String name;
        private String address;
        private String user_distance;
        /**
         * Boxed, so null when unset; unboxing it directly throws NullPointerException.
         */
        private Integer user_distance_type;
        private CoordinateBean coordinate;
        private List<String> tel;

        public Shop() {
            super();
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCoordinate(CoordinateBean coordinate) {
            this.coordinate = coordinate;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTel(List<String> tel) {
            this.tel = tel;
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

        public String getUser_distance() {
            return user_distance;
        }

        public Integer getUser_distance_type() {
            return user_distance_type;
        }

        public CoordinateBean getCoordinate() {
            return coordinate;
        }

        public List<String> getTel() {
            return tel;
        }

        /**
         * The distance fields are left out. coordinate prints through Object.toString because
         * CoordinateBean has no override.
         */
        @Override
        public String toString() {
            return "Shop{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", coordinate=" + coordinate +
                    ", tel=" + tel +
                    '}';
        }
    }

    public static class Discount implements Serializable {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class Act implements Serializable {
        private Integer id;
        private String title;
        private String original_title;
        private String content;
        private String big_img_url;
        /**
         * Dates are kept as raw strings; nothing here parses them, checks their format or checks
         * that start precedes end.
         */
        private String start_date;
        private String end_date;
        private String subject_description;
        private String participate_way;
        /**
         * Discount has no toString, so this list prints its elements as identity strings in
         * toString below.
         */
        private List<Discount> discount;

        public Act() {
            super();
        }

        public void setBig_img_url(String big_img_url) {
            this.big_img_url = big_img_url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDiscount(List<Discount> discount) {
            this.discount = discount;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setOriginal_title(String original_title) {
            this.original_title = original_title;
        }

        public void setParticipate_way(String participate_way) {
            this.participate_way = participate_way;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public void setSubject_description(String subject_description) {
            this.subject_description = subject_description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getOriginal_title() {
            return original_title;
        }

        public String getContent() {
            return content;
        }

        public String getBig_img_url() {
            return big_img_url;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getSubject_description() {
            return subject_description;
        }

        public String getParticipate_way() {
            return participate_way;
        }

        public List<Discount> getDiscount() {
            return discount;
        }

        @Override
        public String toString() {
            return "Act{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", original_title='" + original_title + '\'' +
                    ", content='" + content + '\'' +
                    ", big_img_url='" + big_img_url + '\'' +
                    ", start_date='" + start_date + '\'' +
                    ", end_date='" + end_date + '\'' +
                    ", subject_description='" + subject_description + '\'' +
                    ", participate_way='" + participate_way + '\'' +
                    ", discount=" + discount +
                    '}';
        }
    }

    public static class Bank {
        private Integer id;
        private String name;
        private String name_short;
        private String logo_url;
        /**
         * Boxed status kept beside collect_apply_url; nothing here ties the two together, so
         * either may be null on its own.
         */
        private Integer collect_apply_url_status;
        private String collect_apply_url;
        private String description;

        public Bank() {
            super();
        }

        public void setCollect_apply_url(String collect_apply_url) {
            this.collect_apply_url = collect_apply_url;
        }

        public void setCollect_apply_url_status(Integer collect_apply_url_status) {
            this.collect_apply_url_status = collect_apply_url_status;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(Integer id) {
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

        public Integer getId() {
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

        public Integer getCollect_apply_url_status() {
            return collect_apply_url_status;
        }

        public String getCollect_apply_url() {
            return collect_apply_url;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * One bank paired with one activity and a list of shops; any of the three may be null.
     */
    public static class BrandAct {
        private Bank bank;
        private Act act;
        private List<Shop> shop_list;

        public BrandAct() {
            super();
        }

        public void setAct(Act act) {
            this.act = act;
        }

        public void setBank(Bank bank) {
            this.bank = bank;
        }

        public void setShop_list(List<Shop> shop_list) {
            this.shop_list = shop_list;
        }

        public Bank getBank() {
            return bank;
        }

        public Act getAct() {
            return act;
        }

        public List<Shop> getShop_list() {
            return shop_list;
        }
    }
}
