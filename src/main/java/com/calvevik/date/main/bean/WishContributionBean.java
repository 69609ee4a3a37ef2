/*
 * Holds one contributor entry for a wish: display name, avatar, shadow flag, total and source uid.
 * Only is_shadow and from_uid are renamed through @SerializedName, and the other fields bind under
 * their own names.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class WishContributionBean {

    private String avatar;
    private String name;
    @SerializedName("is_shadow")
    private int isShadow;
    /**
     * The total is a string, so sorting or summing contributors needs parsing. Compared as text,
     * "9" sorts after "10".
     */
    private String total;
    @SerializedName("from_uid")
    private String fromUid;

    public int getIsShadow() {
        return isShadow;
    }

    public void setIsShadow(int isShadow) {
        this.isShadow = isShadow;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
