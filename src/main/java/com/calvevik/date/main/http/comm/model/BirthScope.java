/*
 * Holds the birth-year setting from the config JSON: an integer list and a default value.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BirthScope {

    private List<Integer> range;
    /**
     * Read from the JSON key "default", which cannot be a Java field name; a missing key leaves 0.
     * toString labels this object "Birth".
     */
    @SerializedName("default")
    private int birthDef;

    public List<Integer> getRange() {
        return range;
    }

    public void setRange(List<Integer> range) {
        this.range = range;
    }

    public int getBirthDef() {
        return birthDef;
    }

    public void setBirthDef(int birthDef) {
        this.birthDef = birthDef;
    }

    @Override
    public String toString() {
        return "Birth{" +
                "range=" + range +
                ", birthDef=" + birthDef +
                '}';
    }
}
