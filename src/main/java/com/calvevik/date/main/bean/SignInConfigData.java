/*
 * Holds one day's entry of a sign-in reward configuration: a coin amount, a claim status, optional
 * gift fields and two level values. All of them are public fields, and toString is the only
 * behavior.
 */
package com.calvevik.date.main.bean;

/**
 * 签到配置信息
 *
 */
public class SignInConfigData {
    /**
     * 天数
     */
    public int day;
    /**
     * 获取金币数
     */
    public int coin;
    /**
     * 是否可领取 (0-不可领取 1-可领取 2-已经领取 -1 超过最大界限)
     */
    public int status;
    /**
     * ----------------------------------------------
     * 到达该天数之后，可以领取礼物（用于显示在等级周边或者角落，以标识该天数可以获取礼物） ID 基本只有累计两周或者三周的才有配置
     * ----------------------------------------------
     */
    public String gift_id;
    /**
     * 礼物图片地址
     */
    public String gift_url;
    /**
     * 礼物地址
     */
    public String gift_icon;
    /**
     * 礼物名字
     */
    public String gift_name;
    /**
     * ----------------------------------------------
     * 普通奖励信息（领取）
     * ----------------------------------------------
     */
    /**
     * 当前等级
     */
    public int level;
    /**
     * 下一个等级， 达成后会加等级
     */
    public int prize;

    @Override
    public String toString() {
        // Prints level and prize before status, which differs from the declaration order. The gift
        // strings are wrapped in quotes, so a null gift_id prints as gift_id='null'.
        return "SignInConfigData{" +
                "day=" + day +
                ", coin=" + coin +
                ", level=" + level +
                ", prize=" + prize +
                ", status=" + status +
                ", gift_id='" + gift_id + '\'' +
                ", gift_url='" + gift_url + '\'' +
                ", gift_icon='" + gift_icon + '\'' +
                ", gift_name='" + gift_name + '\'' +
                '}';
    }
}
