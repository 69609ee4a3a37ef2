/*
 * Carries an author's profile (identity, avatar, numeric profile fields, place, live room and
 * three public profile details) and has no logic beyond accessors. Post, VideoComment and
 * ReplyComment each hold it by reference.
 */
package com.calvevik.date.main.http.dynamic.model;

import java.io.Serializable;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.http.comm.model.Job;

/** The author of a post, video or comment. */
public class FromBean implements Serializable {
    /**
     * A String id, unlike the int id of Post; Post.getFromUserId reads it first and falls back to
     * its own user_id when this is null.
     */
    private String user_id;
    private String name;
    private String avatar;
    /**
     * sex, age, height, is_online and noble_id are plain ints that read 0 when not set, so a real
     * 0 cannot be told apart from a missing value.
     */
    private int sex;
    private int age;
    private int height;
    private int is_online;
    private int noble_id;
    /**
     * place and live_room are other model types held by reference; toString includes them through
     * their own toString.
     */
    private PlaceBean place;
    private OpenLiveBean live_room;
    // Profile details shown under a short video; marriage and education are config codes (0 = unset)
    public Job job;
    /**
     * job, marriage and education have no accessors and are read and written directly; toString
     * leaves all three out.
     */
    public int marriage;
    public int education;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public int getNoble_id() {
        return noble_id;
    }

    public void setNoble_id(int noble_id) {
        this.noble_id = noble_id;
    }

    public PlaceBean getPlace() {
        return place;
    }

    public void setPlace(PlaceBean place) {
        this.place = place;
    }

    public OpenLiveBean getLive_room() {
        return live_room;
    }

    public void setLive_room(OpenLiveBean live_room) {
        this.live_room = live_room;
    }

    @Override
    public String toString() {
        return "FromBean{user_id=" + user_id + ", name=" + name + ", avatar=" + avatar + ", sex=" + sex + ", age=" + age + ", height=" + height + ", is_online=" + is_online + ", noble_id=" + noble_id + ", place=" + place + ", live_room=" + live_room + '}';
    }
}
