/*
 * Holds an age setting from the config JSON as two integer lists, which Gson fills under keys
 * equal to the field names.
 */
package com.calvevik.date.main.http.comm.model;

import java.util.List;

public class AgeScope {

    /**
     * A list is null when its key is missing. Getters return the stored list itself, so a caller
     * that changes it also changes this object.
     */
    private List<Integer> range;
    private List<Integer> default_range;

    public List<Integer> getRange() {
        return range;
    }

    public void setRange(List<Integer> range) {
        this.range = range;
    }

    public List<Integer> getDefault_range() {
        return default_range;
    }

    public void setDefault_range(List<Integer> default_range) {
        this.default_range = default_range;
    }

    @Override
    public String toString() {
        return "AgeScope{" +
                "range=" + range +
                ", default_range=" + default_range +
                '}';
    }
}
