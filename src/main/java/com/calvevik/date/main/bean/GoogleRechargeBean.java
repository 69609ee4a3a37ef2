/*
 * Holds a recharge page response: the account's money and coin totals, a has-recharged flag,
 * activity and bonus values, and the purchasable packages as ListBean items. Each package holds an
 * id, a store product id, a price kept as text, a base coin amount and two bonus amounts. isSelect
 * is local selection state for the package list. It starts false and changes only through
 * setSelect.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class GoogleRechargeBean {

    /**
     * Stored as a String rather than a number, so the value keeps the exact text it was received
     * with and is never parsed or rounded.
     */
    private String money;
    private int coin;
    private int has_recharge;
    private String activity_money;
    private int recharge_give;
    private List<ListBean> list;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getHas_recharge() {
        return has_recharge;
    }

    public void setHas_recharge(int has_recharge) {
        this.has_recharge = has_recharge;
    }

    public String getActivity_money() {
        return activity_money;
    }

    public void setActivity_money(String activity_money) {
        this.activity_money = activity_money;
    }

    public int getRecharge_give() {
        return recharge_give;
    }

    public void setRecharge_give(int recharge_give) {
        this.recharge_give = recharge_give;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private int id;
        private String ios_product_id;
        /**
         * The price stays as received text, so any currency symbol or formatting in it comes
         * through unchanged.
         */
        private String price;
        private int coin;
        private int give;
        private int first_give;
        /**
         * The setter for this flag is named setSelect rather than setIsSelect, so bean tools that
         * go by accessor names see a property called "select".
         */
        private boolean isSelect;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIos_product_id() {
            return ios_product_id;
        }

        public void setIos_product_id(String ios_product_id) {
            this.ios_product_id = ios_product_id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getGive() {
            return give;
        }

        public void setGive(int give) {
            this.give = give;
        }

        public int getFirst_give() {
            return first_give;
        }

        public void setFirst_give(int first_give) {
            this.first_give = first_give;
        }

    }
}
