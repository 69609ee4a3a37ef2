/*
 * Holds an end-of-live summary: live duration, reward text, a user avatar URL and a watch count,
 * each behind a getter and a setter. Numbers default to 0 and strings to null until set.
 */
package com.calvevik.date.main.bean;

public class LiveResultBean {
    private int live_time;
    private String up_reward;
    private String user_avatar;
    private int watch_num;

    public int getLive_time() {
        return live_time;
    }

    public void setLive_time(int live_time) {
        this.live_time = live_time;
    }

    public String getUp_reward() {
        return up_reward;
    }

    public void setUp_reward(String up_reward) {
        this.up_reward = up_reward;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getWatch_num() {
        return watch_num;
    }

    public void setWatch_num(int watch_num) {
        this.watch_num = watch_num;
    }
}
