/*
 * Holds one user row for a list, mixing profile fields with a total count and a select flag, and
 * only stores them.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;

/** A friend, follower or followed user in a list. */
public class FriendBean implements Serializable {
    private String id;
    private String name;
    private String avatar;
    /**
     * sex and is_super are ints that read 0 when unset.
     */
    private int sex;
    /**
     * age and height are Strings here, whereas FromBean keeps them as ints, so values must be
     * converted when moving between the two.
     */
    private String age;
    private String height;
    private String city;
    /**
     * ctime is a String here, unlike the long ctime of Post or BlackListItem; no parsing happens
     * in this class.
     */
    private String ctime;
    private int is_super;
    /**
     * total is carried on each row rather than on the list; nothing here fills or checks it.
     */
    private int total;
    /**
     * select starts false and changes only through setSelect; toString includes it.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getIs_super() {
        return is_super;
    }

    public void setIs_super(int is_super) {
        this.is_super = is_super;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "FriendBean{id=" + id + ", name=" + name + ", avatar=" + avatar + ", sex=" + sex + ", age=" + age + ", height=" + height + ", city=" + city + ", ctime=" + ctime + ", is_super=" + is_super + ", total=" + total + ", select=" + select + '}';
    }
}
