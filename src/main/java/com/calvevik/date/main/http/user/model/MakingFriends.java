/*
 * Holds a friend-making filter made of height, age, salary and education bounds plus a PlaceBean,
 * with value equality over all seven fields. Its six int field names match form fields that
 * ProfileApi.editMakingFriendsCondition sends.
 */
package com.calvevik.date.main.http.user.model;

import com.calvevik.date.main.bean.PlaceBean;

import java.util.Objects;

/**
 * @desc: 交友条件的model
 */

public class MakingFriends {
    private int height_min;
    private int height_max;
    private int education;
    private int salary_min;
    private int age_min;
    private int age_max;
    private PlaceBean place;

    public int getHeight_min() {
        return height_min;
    }

    public void setHeight_min(int height_min) {
        this.height_min = height_min;
    }

    public int getHeight_max() {
        return height_max;
    }

    public void setHeight_max(int height_max) {
        this.height_max = height_max;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public int getSalary_min() {
        return salary_min;
    }

    public void setSalary_min(int salary_min) {
        this.salary_min = salary_min;
    }

    public int getAge_min() {
        return age_min;
    }

    public void setAge_min(int age_min) {
        this.age_min = age_min;
    }

    public int getAge_max() {
        return age_max;
    }

    public void setAge_max(int age_max) {
        this.age_max = age_max;
    }

    public PlaceBean getPlace() {
        return place;
    }

    public void setPlace(PlaceBean place) {
        this.place = place;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Because this compares classes rather than using instanceof, an instance of a subclass is
        // never equal to a MakingFriends.
        if (o == null || getClass() != o.getClass())
            return false;
        MakingFriends that = (MakingFriends) o;
        if (height_min != that.height_min)
            return false;
        if (height_max != that.height_max)
            return false;
        if (education != that.education)
            return false;
        if (salary_min != that.salary_min)
            return false;
        if (age_min != that.age_min)
            return false;
        if (age_max != that.age_max)
            return false;
        // Objects.equals treats two null places as equal and a null place against a non-null one
        // as unequal, and otherwise defers to PlaceBean.equals.
        return Objects.equals(place, that.place);
    }

    @Override
    public int hashCode() {
        // Folds in the six ints in the same order that equals checks them, multiplying by 31 at
        // each step. With height_min 1, every other int 0 and place null, the result is 31^6 =
        // 887503681, and larger values wrap silently in int arithmetic.
        int result = height_min;
        result = 31 * result + height_max;
        result = 31 * result + education;
        result = 31 * result + salary_min;
        result = 31 * result + age_min;
        result = 31 * result + age_max;
        // A null place adds 0, which matches equals, where two null places compare equal.
        result = 31 * result + (place != null ? place.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MakingFriends{" +
                "height_min=" + height_min +
                ", height_max=" + height_max +
                ", education=" + education +
                ", salary_min=" + salary_min +
                ", age_min=" + age_min +
                ", age_max=" + age_max +
                ", place=" + place +
                '}';
    }

}
