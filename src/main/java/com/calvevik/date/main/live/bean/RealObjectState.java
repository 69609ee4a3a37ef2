package com.calvevik.date.main.live.bean;

/**
 * Description: 实物点赞状态
 */
public class RealObjectState {
    /**
     * is_vote : 1
     * 是否点赞  0否  1是
     */

    public int is_vote;

}
