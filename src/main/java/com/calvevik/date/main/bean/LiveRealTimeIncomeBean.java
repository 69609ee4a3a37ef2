/*
 * Holds a live session income snapshot. Charge and live durations are ints, and money, reward and
 * time are strings kept as received. The ints read 0 and the strings null until they are set.
 */
package com.calvevik.date.main.bean;

public class LiveRealTimeIncomeBean {
    private int charge_time;
    private String money;
    private int live_time;
    private String up_reward;
    private String time;

    public int getCharge_time() {
        return charge_time;
    }

    public void setCharge_time(int charge_time) {
        this.charge_time = charge_time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
