/*
 * Holds a recharge menu: top-level totals (recharge_give, money as text, coin as a long,
 * activity_money, has_recharge) and a list of ListBean options. Each option holds a float price,
 * an int coin, several give amounts and an isSelect flag. Accessors only store and return values;
 * nothing computes totals, and nothing checks the list for null or duplicate ids.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class RechargeMenuBean {

    /**
     * The int flags read 0 when absent.
     */
    private int recharge_give;
    private String money;
    /**
     * A long here, while ListBean.coin is an int. Copying a large total into an item needs a cast,
     * and the cast drops the high bits, changing any value above 2147483647.
     */
    private long coin;
    private String activity_money;
    private List<ListBean> list;
    private int has_recharge;

    public int getHas_recharge() {
        return has_recharge;
    }

    public void setHas_recharge(int has_recharge) {
        this.has_recharge = has_recharge;
    }

    public int getRecharge_give() {
        return recharge_give;
    }

    public void setRecharge_give(int recharge_give) {
        this.recharge_give = recharge_give;
    }

    public String getActivity_money() {
        return activity_money;
    }

    public void setActivity_money(String activity_money) {
        this.activity_money = activity_money;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }


    public static class ListBean {
        private int give;
        /**
         * A float, so values such as 0.1 have no exact binary form. Format it before display, and
         * avoid exact equality checks on computed prices.
         */
        private float price;
        private String customFlower;
        /**
         * A long, kept apart from the float price; nothing converts between the two.
         */
        private long prize_price;
        /**
         * Defaults to false and is kept per item, so callers that want a single chosen item must
         * clear the others themselves.
         */
        private boolean isSelect;
        private int coin;
        /**
         * Public with no accessors, unlike its neighbours, so code reads and writes it directly.
         */
        public int vip_give;
        private int prize_id;
        /**
         * A String kept beside the float price; the two are not kept in sync.
         */
        private String customPrice;
        private int id;
        private int first_give;//首冲赠送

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

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }


    }
}
