/*
 * Describes one wish entry: the requested gift, a target and current count, a status, a task text
 * and a ranked list of contributors, bound from JSON through Gson @SerializedName keys. Only id,
 * giftId, giftTargetCount and returnWay carry @Expose. A Gson instance that excludes fields
 * without @Expose therefore reads and writes just those four fields and skips the gift details,
 * current count, status and contributor list.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishBean {

    @SerializedName("gift_info")
    private GiftBean.ListBean giftBean;
    @Expose
    private int id;
    @Expose
    @SerializedName("gift_id")
    private int giftId;
    /**
     * Both counts are strings, so any progress math must parse them first. For example, "3" of
     * "10" becomes 3 / 10 = 0.3 only after parsing.
     */
    @Expose
    @SerializedName("target_num")
    private String giftTargetCount;
    @SerializedName("current_num")
    private String giftCurrentCount;
    private int status;
    /**
     * Starts as an empty string, so getReturnWay does not return null when the task key is absent.
     */
    @Expose
    @SerializedName("task")
    private String returnWay = "";
    @SerializedName("rank_list")
    private List<WishContributionBean> contributionList;

    public String getGiftTargetCount() {
        return giftTargetCount;
    }

    public void setGiftTargetCount(String giftTargetCount) {
        this.giftTargetCount = giftTargetCount;
    }

    public String getReturnWay() {
        return returnWay;
    }

    public void setReturnWay(String returnWay) {
        this.returnWay = returnWay;
    }

    public GiftBean.ListBean getGiftBean() {
        return giftBean;
    }

    public void setGiftBean(GiftBean.ListBean giftBean) {
        this.giftBean = giftBean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftCurrentCount() {
        return giftCurrentCount;
    }

    public void setGiftCurrentCount(String giftCurrentCount) {
        this.giftCurrentCount = giftCurrentCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<WishContributionBean> getContributionList() {
        return contributionList;
    }

    public void setContributionList(List<WishContributionBean> contributionList) {
        this.contributionList = contributionList;
    }
}
