/*
 * Gson model of a lottery draw: the draw count left, read from surplus_time, plus one nested award
 * with its type, quantity, icon and name.
 */
package com.calvevik.date.main.me.bean;

import com.google.gson.annotations.SerializedName;

public class LotteryResult {
    @SerializedName("surplus_time")
    public int remainingTimes;// 剩余抽卡次数
    public AwardResult award_list;

    public static final class AwardResult {
        public int goods_type; // 奖品类型
        public int number; // 数量
        public String gift_icon;
        public String gift_name;
    }
}
