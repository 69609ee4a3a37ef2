/*
 * Read-only holder for an age range and a place, with private fields, getters, and no setters.
 */
package com.calvevik.date.main.bean;

public class HomepageListFilterBean {

    private int age_max;
    private int age_min;
    private PlaceBean place;

    public int getAge_max() {
        return age_max;
    }

    public int getAge_min() {
        return age_min;
    }

    public PlaceBean getPlace() {
        return place;
    }
}
