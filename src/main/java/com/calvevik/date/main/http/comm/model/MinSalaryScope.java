/*
 * Holds the minimum-salary setting from the config JSON: an integer list and a default value.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MinSalaryScope {

    private List<Integer> range;
    /**
     * Read from the JSON key "default". A missing key leaves 0, and no code checks that the value
     * is in range.
     */
    @SerializedName("default")
    private int defMinSalary;

    public List<Integer> getRange() {
        return range;
    }

    public void setRange(List<Integer> range) {
        this.range = range;
    }

    public int getDefMinSalary() {
        return defMinSalary;
    }

    public void setDefMinSalary(int defMinSalary) {
        this.defMinSalary = defMinSalary;
    }

    @Override
    public String toString() {
        return "MinSalaryScope{" +
                "range=" + range +
                ", defMinSalary=" + defMinSalary +
                '}';
    }
}
