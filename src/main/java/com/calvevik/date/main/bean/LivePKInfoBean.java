package com.calvevik.date.main.bean;

public class LivePKInfoBean {

    private String other_info;
    private int start_time;
    private int pk_id;
    private int is_ready;
    private int status;
    private int is_winner;
    private int is_mute_opponent;

    public String getOther_info() {
        return other_info;
    }

    public int getStart_time() {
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
}
