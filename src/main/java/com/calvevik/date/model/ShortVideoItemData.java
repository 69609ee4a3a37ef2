/*
 * Bundles a short video's VideoData with its author's nickname and avatar, caption text, like,
 * comment and share counts, and follow status, giving one feed entry.
 */
package com.calvevik.date.model;

public class ShortVideoItemData {

    public VideoData mVideoData;

    public String nickname;

    public String content;

    /**
     * Counts are ints, so each one stops at 2147483647.
     */
    public int likeNum;

    public int commentNum;

    public int shareNum;

    public String avatarUrl;

    /**
     * 关注状态
     * 粉丝状态 3-互相关注
     */
    public int followStatus;

    @Override
    public String toString() {
        return "VideoItemData{" +
                ", mVideoData=" + mVideoData +
                ", nickname='" + nickname + '\'' +
                ", content='" + content + '\'' +
                ", likeNum=" + likeNum +
                ", commentNum=" + commentNum +
                ", shareNum=" + shareNum +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", followStatus=" + followStatus +
                '}';
    }
}
