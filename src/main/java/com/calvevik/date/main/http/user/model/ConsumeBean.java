/*
 * Carries the list of consume records that WalletApi.getConsumeRecords returns inside HttpResp.
 * Each nested ConsumeItem pairs private record fields, reached through accessors, with public
 * year, month, day, isMenu and total fields, and items are compared by month only.
 */
package com.calvevik.date.main.http.user.model;

import java.util.List;
import java.util.Objects;

/**
 * @desc: 消费的model
 */

public class ConsumeBean {

    private List<ConsumeItem> list;

    public List<ConsumeItem> getList() {
        return list;
    }

    public void setList(List<ConsumeItem> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ConsumeBean{" +
                "list=" + list +
                '}';
    }

    /**
     * A single consume record whose equality and hash depend only on year and month, so every
     * other field is ignored when items are compared or stored in hashed collections.
     */
    public static class ConsumeItem {
        public int year;
        public int month;
        public int day;
        public boolean isMenu;
        public int totalConsumer;
        public int totalIncome;
        /**
         * Two items with the same year and month but a different day, id or coin are equal, so a
         * HashSet keeps only the first one added for each month.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            ConsumeItem that = (ConsumeItem) o;
            return year == that.year && month == that.month;
        }
        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal items always land in the
            // same bucket.
            return Objects.hash(year, month);
        }

        private int id;
        private long ctime;
        private int type;
        private int consume_type;
        private int coin;
        private String remark;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getConsume_type() {
            return consume_type;
        }

        public void setConsume_type(int consume_type) {
            this.consume_type = consume_type;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        @Override
        public String toString() {
            return "ConsumeItem{" +
                    "id=" + id +
                    ", ctime=" + ctime +
                    ", type=" + type +
                    ", comsume_type=" + consume_type +
                    ", coin=" + coin +
                    ", remark='" + remark + '\'' +
                    '}';
        }
    }
}
