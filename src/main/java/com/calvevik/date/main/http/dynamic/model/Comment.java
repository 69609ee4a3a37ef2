/*
 * Holds one comment on a post, as returned by the post service's comment create and comment list
 * calls, with plain getters and setters and a toString listing every field.
 */
package com.calvevik.date.main.http.dynamic.model;

public class Comment {
    /**
     * Stays 0 when never set, since it is a primitive int; PostRequest.setCommentId takes a
     * String, so this value must be converted before being passed on.
     */
    private int id;
    /**
     * Ids other than id are kept as Strings, matching the String form fields such as post_id and
     * to_user_id that PostService sends.
     */
    private String user_id;
    private String post_id;
    private String text;
    private String to_user_id;
    /**
     * ctime and mtime are primitive longs and read as 0 when absent; this class does not fix their
     * unit.
     */
    private long ctime;
    private long mtime;
    private int like_count;
    /**
     * is_self and is_like are Strings, not booleans, so any check must compare text, and either
     * may be null.
     */
    private String is_self;
    /**
     * from and to both use FromBean; either may be null if never set.
     */
    private FromBean from;
    private FromBean to;
    private String is_like;

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public int getId() {
        return id;
    }

    public FromBean getTo() {
        return to;
    }

    public void setTo(FromBean to) {
        this.to = to;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getIs_self() {
        return is_self;
    }

    public void setIs_self(String is_self) {
        this.is_self = is_self;
    }

    public FromBean getFrom() {
        return from;
    }

    public void setFrom(FromBean from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // Strings are quoted except is_like, which prints bare; from and to print through
        // FromBean's own toString, or as null.
        return "Comment{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", post_id='" + post_id + '\'' +
                ", text='" + text + '\'' +
                ", to_user_id='" + to_user_id + '\'' +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", like_count=" + like_count +
                ", is_self='" + is_self + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", is_like=" + is_like +
                '}';
    }
}
