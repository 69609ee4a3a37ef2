/*
 * Holds an order id, an info text and a set of payment fields: appid, partner id, prepay id,
 * nonce, timestamp, package, sign and query, all read-only.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class RechargeAlipayBean {

    private int order_id;
    private String info;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * Gson maps the JSON key "package" to this field, since package is a reserved word in Java and
     * cannot be a field name.
     */
    @SerializedName("package")
    private String packageValue;
    private String sign;
    private String query;

    public int getOrder_id() {
        return order_id;
    }

    public String getInfo() {
        return info;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getQuery() {
        return query;
    }
}
