/*
 * Holds one reply: its String id, its text, the replying author in from and the user replied to in
 * to, both FromBean; VideoComment keeps a list of these in pre_reply.
 */
package com.calvevik.date.main.http.shortvideo.model;

import java.io.Serializable;
import com.calvevik.date.main.http.dynamic.model.FromBean;

/** A reply shown under a video comment. */
public class ReplyComment implements Serializable {
    private String id;
    private String text;
    private FromBean from;
    /**
     * from and to share the FromBean type, so toString prints each one's full profile text.
     */
    private FromBean to;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    @Override
    public String toString() {
        return "ReplyComment{id=" + id + ", text=" + text + ", from=" + from + ", to=" + to + '}';
    }
}
