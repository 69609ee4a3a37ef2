/*
 * Groups the wish entries into two Gson-bound lists, today's under the JSON key list and
 * yesterday's under yesterday_list.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishListBean {

    /**
     * Either list is null when its key is missing, so callers must check before iterating.
     */
    @SerializedName("list")
    private List<WishBean> todayWishList;
    @SerializedName("yesterday_list")
    private List<WishBean> yesterdayWishList;

    public List<WishBean> getTodayWishList() {
        return todayWishList;
    }

    public void setTodayWishList(List<WishBean> todayWishList) {
        this.todayWishList = todayWishList;
    }

    public List<WishBean> getYesterdayWishList() {
        return yesterdayWishList;
    }

    public void setYesterdayWishList(List<WishBean> yesterdayWishList) {
        this.yesterdayWishList = yesterdayWishList;
    }
}
