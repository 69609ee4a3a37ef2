/*
 * Holds the height setting from the config JSON: a default value and two integer lists.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HeightScope {
    /**
     * Read from the JSON key "default", which cannot be a field name. A missing key leaves 0.
     */
    @SerializedName("default")
    private int defaultHeight;
    /**
     * Both lists are read under their field names and are null when missing. Getters return the
     * stored lists themselves.
     */
    private List<Integer> range;
    private List<Integer> default_range;

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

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
        // Labels the output "Height" and prints the default before the two lists.
        return "Height{" +
                "defaultHeight=" + defaultHeight +
                ", range=" + range +
                ", default_range=" + default_range +
                '}';
    }
}
