package com.calvevik.date.main.bean;

/**
 * Pairs a banner with a room list for one page load of the live list.
 */
public class LiveListBean {
    public BlindDateBannerBean mBannerBean;

    public LiveRoomListBean mRoomListBean;

    /**
     * 当前代表是否是上拉加载，并不是刷新
     */
    public boolean isLoadMore;
}
