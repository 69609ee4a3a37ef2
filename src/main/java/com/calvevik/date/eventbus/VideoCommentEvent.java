/*
 * Mutable comment-change payload whose type selects one of the codes 1 to 7 and starts at -1, so
 * an unset event matches none of them. Both counts are long, and mCommentItemPosition starts at
 * -1, outside any list index.
 */
package com.calvevik.date.eventbus;

/**
 * 短视频评论消息
 */
public class VideoCommentEvent {

    public static final int VIDEO_COMMENT_DEL_EVENT = 1;
    public static final int VIDEO_COMMENT_ADD_EVENT = 2;
    public static final int VIDEO_COMMENT_REPLY_ADD_EVENT = 3;
    public static final int VIDEO_COMMENT_SUB_REPLY_ADD_EVENT = 4;
    public static final int VIDEO_COMMENT_SUB_DEL_EVENT = 5;
    public static final int VIDEO_COMMENT_LIKE_EVENT = 6;
    public static final int VIDEO_COMMENT_COUNT_SYNC_EVENT = 7;//同步评论总数

    public int type = -1;
    public long commentTotalCount;
    public long delCommentCount;
    public String videoId;
    public boolean isLike;
    public int mCommentItemPosition = -1;//选中的评论
}
