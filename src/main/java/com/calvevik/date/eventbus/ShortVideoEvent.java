/*
 * Carries an action code, video id and like state; action starts at -1, matching no ACTION_
 * constant, and shareSuccessNum starts at 1.
 */
package com.calvevik.date.eventbus;

public class ShortVideoEvent {
    public static final int ACTION_SHARE = 1;//分享
    public static final int ACTION_LIKE = 2;//点赞
    public static final int ACTION_LIKE_REQUEST_FAIL = 3;//点赞请求失败

    public int action = -1;
    public String videoId;
    public boolean isLike;
    //记录分享成功的数量
    public int shareSuccessNum = 1;
}
