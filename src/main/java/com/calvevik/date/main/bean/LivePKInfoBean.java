/*
 * Describes one PK session: its id, start time, status, readiness, win and mute flags, plus an
 * OtherInfoBean for the opposing side. The int flags are returned raw, with no meaning fixed in
 * this class. getOther_info may return null.
 */
package com.calvevik.date.main.bean;

public class LivePKInfoBean {

    private OtherInfoBean other_info;
    private long start_time;
    private int pk_id;
    private int is_ready;
    private int status;
    private int is_winner;
    private int is_mute_opponent;

    public OtherInfoBean getOther_info() {
        return other_info;
    }

    public long getStart_time() {
        return start_time;
    }

    public int getPk_id() {
        return pk_id;
    }

    public int getIs_ready() {
        return is_ready;
    }

    public int getStatus() {
        return status;
    }

    public int getIs_winner() {
        return is_winner;
    }

    public int getIs_mute_opponent() {
        return is_mute_opponent;
    }

    /**
     * Holds two token strings, src and dest, next to a single channel name. unique_id is a long
     * while user_id is a String, so the two ids are not interchangeable.
     */
    public static class OtherInfoBean {
        private long unique_id;
        private String user_id;
        private String src_rtc_token;
        private String channel_name;
        private String dest_rtc_token;

        public long getUnique_id() {
            return unique_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getSrc_rtc_token() {
            return src_rtc_token;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public String getDest_rtc_token() {
            return dest_rtc_token;
        }
    }
}
