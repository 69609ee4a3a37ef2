/*
 * Holds one blocked-user entry: its own String id, the blocked user's id in to_user_id, that
 * user's name and avatar, and ctime as a long.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;

/** A blocked user. */
public class BlackListItem implements Serializable {
    /**
     * id and to_user_id are separate String keys, and both stay null until set.
     */
    private String id;
    private String to_user_id;
    private String name;
    private String avatar;
    /**
     * ctime is a long that reads 0 when unset; this class does not format it.
     */
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    @Override
    public String toString() {
        return "BlackListItem{id=" + id + ", to_user_id=" + to_user_id + ", name=" + name + ", avatar=" + avatar + ", ctime=" + ctime + '}';
    }
}
