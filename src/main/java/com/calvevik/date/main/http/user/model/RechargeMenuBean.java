/*
 * Holds the recharge menu that WalletApi.getRechargeMenu returns. It has two int flags,
 * has_recharge and recharge_give, and a list of RechargeItem options, each with a coin count, a
 * price and several give and prize amounts.
 */
package com.calvevik.date.main.http.user.model;

import java.util.List;

/**
 * @desc: 充值菜单model
 */

public class RechargeMenuBean {

    /**
     * Both flags are plain ints that stay at 0 until they are set.
     */
    private int has_recharge;
    private int recharge_give;
    private List<RechargeItem> list;

    public int getRecharge_give() {
        return recharge_give;
    }

    public void setRecharge_give(int recharge_give) {
        this.recharge_give = recharge_give;
    }

    public int getHas_recharge() {
        return has_recharge;
    }

    public void setHas_recharge(int has_recharge) {
        this.has_recharge = has_recharge;
    }

    public List<RechargeItem> getList() {
        return list;
    }

    public void setList(List<RechargeItem> list) {
        this.list = list;
    }

    /**
     * Prints only the list, so has_recharge and recharge_give never appear in this object's string
     * form.
     */
    @Override
    public String toString() {
        return "RechargeMenuBean{" +
                "list=" + list +
                '}';
    }

    /**
     * One purchasable option. Most fields are private with accessors, but vip_give is a public
     * field with no accessors, and first_give has accessors although toString skips it.
     */
    public static class RechargeItem {
        private long prize_price;
        private int coin;
        /**
         * price is a float, while customFlower and customPrice are Strings, so callers that
         * compare prices must handle both types.
         */
        private float price;
        private int id;
        private int give;
        private int prize_id;
        private String customFlower;
        private String customPrice;
        public int vip_give;
        private int first_give;


        public int getFirst_give() {
            return first_give;
        }

        public void setFirst_give(int first_give) {
            this.first_give = first_give;
        }

        public int getPrize_id() {
            return prize_id;
        }

        public void setPrize_id(int prize_id) {
            this.prize_id = prize_id;
        }

        public long getPrize_price() {
            return prize_price;
        }

        public void setPrize_price(long prize_price) {
            this.prize_price = prize_price;
        }

        public String getCustomFlower() {
            return customFlower;
        }

        public void setCustomFlower(String customFlower) {
            this.customFlower = customFlower;
        }

        public String getCustomPrice() {
            return customPrice;
        }

        public void setCustomPrice(String customPrice) {
            this.customPrice = customPrice;
        }

        public int getGive() {
            return give;
        }

        public void setGive(int give) {
            this.give = give;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Shows only coin, price and id, and wraps price in single quotes although it is a
            // float, giving for example coin=60, price='6.0', id=1.
            return "RechargeItem{" +
                    "coin=" + coin +
                    ", price='" + price + '\'' +
                    ", id=" + id +
                    '}';
        }
    }
}
