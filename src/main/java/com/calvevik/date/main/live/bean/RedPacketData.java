/*
 * Describes one red packet in a list: sender, total coins, share count and shares taken, seconds
 * left, status, whether it was claimed and the coins got; toString prints every field.
 */
package com.calvevik.date.main.live.bean;

public class RedPacketData {

    /**
     * id : 16622523955638980
     * start_time : 1662232623
     * coin : 10
     * num : 2
     * get_num : 0
     * surplus_sec : 427
     * status : 1
     */

    public long id;
    public String user_id;
    public long start_time;
    public int coin;
    public int num;
    public int get_num;
    /**
     * Remaining lifetime in seconds; the sample's 427 is 7 minutes and 7 seconds.
     */
    public int surplus_sec;
    /**
     * Sender profile; toString prints null here when it is absent instead of throwing.
     */
    public UserSubInfo user;
    public boolean has_got;
    public int get_coin;
    public int status;

    @Override
    public String toString() {
        return "RedPacketData{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", start_time=" + start_time +
                ", coin=" + coin +
                ", num=" + num +
                ", get_num=" + get_num +
                ", surplus_sec=" + surplus_sec +
                ", user=" + user +
                ", has_got=" + has_got +
                ", get_coin=" + get_coin +
                ", status=" + status +
                '}';
    }
}
