/*
 * Holds one red packet's id, kept as text rather than a number, and its coin amount, and toString
 * prints both.
 */
package com.calvevik.date.main.live.bean;

public class RedPacketCommBean {

    /**
     * rp_id : 16622525537031165
     * coin : 10
     */

    public String rp_id;
    public int coin;

    @Override
    public String toString() {
        return "RedPacketCommBean{" +
                "rp_id='" + rp_id + '\'' +
                ", coin=" + coin +
                '}';
    }
}
