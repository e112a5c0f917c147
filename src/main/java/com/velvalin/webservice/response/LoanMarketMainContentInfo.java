/*
 * Holds the data for the bottom module of the loan-task market: a list of product types, a list of
 * tab labels and a list of hot products, each element being one of the nested beans. Lombok's
 * @Data generates getters, setters, equals, hashCode and toString for the outer class and for each
 * bean, so there is no logic here. The outer class and all three beans implement Serializable, and
 * the snake_case field names are kept as they stand.
 */
package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 借款任务超市底部模块
 */
@Data
public class LoanMarketMainContentInfo implements Serializable{
    /**
     * 类型信息
     */
    private List<TypesBean> types;
    /**
     * 分类显示的标签
     */
    private List<TabsBean> tabs;
    /**
     * 热门产品信息
     */
    private List<HotProductsBean> hot_products;

    /**
     * One product-type entry. Its order field is a String rather than a number, so any numeric
     * ordering must parse it first.
     */
    @Data
    public static class TypesBean implements Serializable{
        /**
         * 产品类型
         */
        private String product_type;
        /**
         * 产品类型名字
         */
        private String name;
        /**
         * 排序
         */
        private String order;

        /**
         * 图片路径
         */
        private String img_url;

    }

    /**
     * One tab label, pairing a display name with a query_type and a product_type. Nothing in this
     * class checks that the product_type matches an entry in types.
     */
    @Data
    public static class TabsBean implements Serializable{
        /**
         * 标签显示名字
         */
        private String name;
        /**
         * 查询类型
         */
        private String query_type;
        /**
         * 类型
         */
        private String product_type;
        /**
         * 排序
         */
        private String order;
    }

    /**
     * One hot-product card. Amount, term and transfer time are each stored as a number plus a
     * separate *_type text field, and this bean does no conversion between them.
     */
    @Data
    public static class HotProductsBean implements Serializable{
        /**
         * id
         */
        private Integer id;
        /**
         * 产品名字
         */
        private String product_name;
        /**
         * 产品名字标签
         */
        private String product_name_tag;
        /**
         * 产品logo
         */
        private String file_id;
        /**
         * 产品类型
         */
        private String product_type;
        /**
         * 公司名字
         */
        private String company_name;
        /**
         * 图片路径
         */
        private String img_url;
        /**
         * 详细路径
         */
        private String target_url;
        /**
         * 申请次数
         */
        private String apply_num;
        /**
         * 借款金额下限
         */
        private Integer min_loan_quota;
        /**
         * 最小借款额度类型
         */
        private String min_loan_quota_type;
        /**
         * A separate Integer beside min_loan_quota and min_loan_quota_type. This class keeps the
         * three independent, so whoever fills the bean must keep them consistent.
         */
        private Integer min_loan_quota_y;
        /**
         * 最大借款额度
         */
        private Integer max_loan_quota;
        /**
         * 借款额度类型
         */
        private String max_loan_quota_type;
        /**
         * Mirrors min_loan_quota_y for the upper bound. It is likewise not tied to max_loan_quota
         * or to max_loan_quota_str.
         */
        private Integer max_loan_quota_y;

        /**
         *  最小借款期限年
         */
        private Integer min_loan_time_limit;
        /**
         * 最小借款期限类型
         */
        private String min_loan_time_limit_type;
        /**
         *最小借款期限天
         */
        private Integer min_loan_time_limit_day;

        /**
        *  最大借款期限年
        */
        private Integer max_loan_time_limit;
       /**
       * 最大借款期限类型
       */
        private String max_loan_time_limit_type;
        /**
       *最大借款期限天
       */
        private Integer max_loan_time_limit_day;

        /**
         * Read together with trans_money_time_type below. trans_money_second is stored
         * independently, and nothing here keeps the two in step.
         */
        private Integer trans_money_time;
        /**
         * 资金到账时间类型
         */
        private String trans_money_time_type;

        /**
         * 借款额度上限 xx-xx万
         */
        private String max_loan_quota_str;

        /**
         * 借款额度下限 xx-xx万
         */
        private String min_loan_quota_str;

        /**
         * 放款时间 分钟为单位中 例如 3 - 5 分钟
         */
        private Integer trans_money_second;

        /**
         * 利率
         */
        private Double interest;
        /**
         * 利率单位 周，月，年
         */
        private String interest_meterage;

        /**
         * 20 周 或 月，  或具体钱数 50元
         */
        private String interest_day;

        /**
         * 还款方式 到期还款
         */
        private String repayment_type;

    }

}
