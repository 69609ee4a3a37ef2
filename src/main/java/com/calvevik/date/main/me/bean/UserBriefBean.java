/*
 * Holds one user's profile summary as read-only fields; the row types in LikeBean and VisitorBean
 * subclass it so they share these getters.
 */
package com.calvevik.date.main.me.bean;

/**
 * A user as the visitor and like lists show them.
 */
public class UserBriefBean {
    private String userId;
    private String headImg;
    /**
     * Unlike the String fields, age, height and sex are primitives, so an unset value reads as 0
     * rather than null.
     */
    private int age;
    private int height;
    private String industry;
    private String job;
    private String province;
    private String city;
    private int sex;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public String getIndustry() {
        return industry;
    }

    public String getJob() {
        return job;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getSex() {
        return sex;
    }

    public String getName() {
        return name;
    }
}
