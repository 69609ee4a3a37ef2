/*
 * Carries the detail of one red packet: list holds each claim with its claimer, coin amount and
 * best flag, and rp holds the packet totals and status. The nested claim item maps the JSON keys
 * coin and is_max onto flower and mIsBest through Gson's SerializedName, so those two field names
 * are free to change.
 */
package com.calvevik.date.main.live.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedPacketDetailBean {

    /**
     * rp : {"coin":100,"get_num":2,"num":2,"status":2,"has_got":true,"get_coin":10}
     */

    public List<RedPacketDetailItem> list;
    public RedPacket rp;

    @Override
    public String toString() {
        return "RedPacketDetailBean{" +
                "list=" + list +
                ", rp=" + rp +
                '}';
    }

    public static final class RedPacketDetailItem {
        /**
         * coin : 10
         * is_max : 1
         */

        public String user_id;
        /**
         * Gson reads the JSON key coin into this field, so renaming flower leaves the wire format
         * unchanged.
         */
        @SerializedName("coin")
        public int flower;
        @SerializedName("is_max")
        public int mIsBest;
        public UserSubInfo user;

        /**
         * Only the value 1 counts as best; 0 or any other value returns false.
         */
        public boolean isBest() {
            return mIsBest == 1;
        }

        @Override
        public String toString() {
            return "RedPacketDetailItem{" +
                    "user_id='" + user_id + '\'' +
                    ", flower=" + flower +
                    ", mIsBest=" + mIsBest +
                    ", user=" + user +
                    '}';
        }
    }

    /**
     * GET, COMPLETE and INVALID name the status values; the sample's status 2 is COMPLETE,
     * matching get_num equal to num at 2.
     */
    public static final class RedPacket {
        // 红包状态：可领取、领完、过期
        public static final int GET = 1, COMPLETE = 2, INVALID = 3;

        /**
         * coin : 100
         * get_num : 2
         * num : 2
         * status : 2
         * has_got : true
         * get_coin : 10
         */

        public int coin;
        public int get_num;
        public int num;
        public int status;
        public boolean has_got;// true已领取 false未领取
        /**
         * In the sample get_coin is 10 against a total coin of 100, so it holds one share rather
         * than the whole packet.
         */
        public int get_coin;

        @Override
        public String toString() {
            return "RedPacket{" +
                    "coin=" + coin +
                    ", get_num=" + get_num +
                    ", num=" + num +
                    ", status=" + status +
                    ", has_got=" + has_got +
                    ", get_coin=" + get_coin +
                    '}';
        }
    }
}
