/*
 * Holds one short-video comment's ids, text, time, like state and counts, its from and to authors,
 * and a pre_reply list of ReplyComment previews. Alongside these sit mCommentType, videoPostUserId
 * and replyItemPosition. ReplayBean uses this same class both for a comment and for its replies.
 */
package com.calvevik.date.main.http.shortvideo.model;

import java.io.Serializable;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import java.util.List;

/** A comment on a short video, with its first replies. */
public class VideoComment implements Serializable {
    /**
     * Public with no accessors, and not printed by toString; it reads 0 until set.
     */
    public int mCommentType;

    private String id;
    private String video_id;
    private String text;
    private long ctime;
    /**
     * is_like is an int flag here, whereas Post keeps its is_like as a String.
     */
    private int is_like;
    /**
     * like_count is a long, so it can go to CountFormatter.format without widening; reply_count is
     * an int.
     */
    private long like_count;
    private int reply_count;
    private FromBean from;
    private FromBean to;
    /**
     * reply_count is stored separately, and nothing ties it to this list's size; the list is null
     * until set.
     */
    private List<ReplyComment> pre_reply;
    private String videoPostUserId;
    /**
     * videoPostUserId and replyItemPosition have accessors and appear in toString but carry no
     * other logic; replyItemPosition reads 0 until set.
     */
    private int replyItemPosition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public long getLike_count() {
        return like_count;
    }

    public void setLike_count(long like_count) {
        this.like_count = like_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public FromBean getFrom() {
        return from;
    }

    public void setFrom(FromBean from) {
        this.from = from;
    }

    public FromBean getTo() {
        return to;
    }

    public void setTo(FromBean to) {
        this.to = to;
    }

    public List<ReplyComment> getPre_reply() {
        return pre_reply;
    }

    public void setPre_reply(List<ReplyComment> pre_reply) {
        this.pre_reply = pre_reply;
    }

    public String getVideoPostUserId() {
        return videoPostUserId;
    }

    public void setVideoPostUserId(String videoPostUserId) {
        this.videoPostUserId = videoPostUserId;
    }

    public int getReplyItemPosition() {
        return replyItemPosition;
    }

    public void setReplyItemPosition(int replyItemPosition) {
        this.replyItemPosition = replyItemPosition;
    }

    @Override
    public String toString() {
        return "VideoComment{id=" + id + ", video_id=" + video_id + ", text=" + text + ", ctime=" + ctime + ", is_like=" + is_like + ", like_count=" + like_count + ", reply_count=" + reply_count + ", from=" + from + ", to=" + to + ", pre_reply=" + pre_reply + ", videoPostUserId=" + videoPostUserId + ", replyItemPosition=" + replyItemPosition + '}';
    }
}
