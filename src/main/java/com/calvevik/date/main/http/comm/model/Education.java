/*
 * Holds the education choices and a default from the config JSON. Each EducationItem pairs an int
 * id with display text, and Gson fills every field by name except defId.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Education {

    private List<EducationItem> range;
    /**
     * Read from the JSON key "default", since default is a Java keyword. A missing key leaves 0,
     * and no code here checks that the value equals an item id.
     */
    @SerializedName("default")
    private int defId;

    /**
     * Returns the stored list, which is null if the key was absent. Changes made by a caller show
     * up in this object.
     */
    public List<EducationItem> getRange() {
        return range;
    }

    public void setRange(List<EducationItem> range) {
        this.range = range;
    }

    public int getDefId() {
        return defId;
    }

    @Override
    public String toString() {
        return "Education{" +
                "range=" + range +
                ", defId=" + defId +
                '}';
    }

    public static class EducationItem {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        private String text;

        /**
         * Gives each item a readable form, so the enclosing toString prints ids and texts instead
         * of hash codes.
         */
        @Override
        public String toString() {
            return "EducationItem{" +
                    "id=" + id +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    public void setDefId(int defId) {
        this.defId = defId;
    }
}
