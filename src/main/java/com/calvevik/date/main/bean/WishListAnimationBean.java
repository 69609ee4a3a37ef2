/*
 * Holds the values for one wish-list animation: an animation name, three display values (avatar,
 * user name, content) each with its own key string, an avatar resource id and a shadow flag. There
 * are no annotations or logic, so every field is set and read as is, and an unset string is null
 * while an unset int is 0.
 */
package com.calvevik.date.main.bean;

public class WishListAnimationBean {

    private String animationName;
    private String userAvatar;
    private String userName;
    private String content;
    /**
     * Each key string is paired with the value field of the same stem (userAvatar with
     * userAvatarKey, and so on), but the class does not link them, so the pairs must be set
     * together.
     */
    private String userAvatarKey;
    private String userNameKey;
    private String contentKey;
    /**
     * An int resource id kept alongside the userAvatar string. It stays 0 unless set, and nothing
     * here chooses between the two.
     */
    private int userAvatarResId;
    private int isShadow;

    public int getUserAvatarResId() {
        return userAvatarResId;
    }

    public void setUserAvatarResId(int userAvatarResId) {
        this.userAvatarResId = userAvatarResId;
    }

    public int getIsShadow() {
        return isShadow;
    }

    public void setIsShadow(int isShadow) {
        this.isShadow = isShadow;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserAvatarKey() {
        return userAvatarKey;
    }

    public void setUserAvatarKey(String userAvatarKey) {
        this.userAvatarKey = userAvatarKey;
    }

    public String getUserNameKey() {
        return userNameKey;
    }

    public void setUserNameKey(String userNameKey) {
        this.userNameKey = userNameKey;
    }

    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }
}
