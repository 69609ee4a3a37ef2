/*
 * Gson model of a list of purchase tiers. Each OrderItem holds an id, a month count, current and
 * original price, a label, a Google product id and price, and a default-selection flag. Several of
 * these fields are read from JSON keys that differ from their Java names (original_money, msg,
 * default).
 */
package com.calvevik.date.main.me.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 档次列表
 *
 */

public class OrderListBean {

    /**
     * Parsed as given, so it may be null when the response lacks the list key.
     */
    public List<OrderItem> list;

    /**
     * 档次信息
     */
    public static final class OrderItem {

        /**
         * 档次id
         */
        public int id;

        /**
         * 价格
         */
        public int money;

        /**
         * 原价
         */
        @SerializedName(value = "original_money")
        public int originMoney;

        /**
         * 档次
         */
        public int month;

        /**
         * 标签
         */
        @SerializedName(value = "msg")
        public String label;

        /**
         * google支付的id
         */
        public String google_id;

        /**
         * google支付的价格
         */
        public String google_price;

        /**
         * 是否默认选中
         */
        @SerializedName(value = "default")
        public int recommend;

        /**
         * The debug text shows only id, month, money and the two google fields, and it prints
         * google_id under the label ios_product_id. Label, original price and the default flag are
         * left out.
         */
        @Override
        public String toString() {
            return "OrderItem{" +
                    "id=" + id +
                    ", month=" + month +
                    ", money=" + money +
                    ", ios_product_id='" + google_id + '\'' +
                    ", google_price='" + google_price + '\'' +
                    '}';
        }
    }

}
