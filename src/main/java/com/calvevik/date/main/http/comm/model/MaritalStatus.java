/*
 * Holds the marital status choices and a default from the config JSON. Each MaritalItem pairs an
 * int id with text, and defId holds a single id value.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MaritalStatus {
    /**
     * Null when the JSON has no "range" key; the getter returns this same list.
     */
    private List<MaritalItem> range;
    /**
     * Filled from the JSON key "default", or from "emoji/default". An
     * absent key leaves defId at 0.
     */
    @SerializedName(value = "default", alternate = {"emoji/default"})
    private int defId;

    public List<MaritalItem> getRange() {
        return range;
    }

    public void setRange(List<MaritalItem> range) {
        this.range = range;
    }

    /**
     * When an object carries both "default" and "emoji/default", Gson keeps whichever of the two
     * it reads last.
     */
    public int getDefId() {
        return defId;
    }

    public void setDefId(int defId) {
        this.defId = defId;
    }

    @Override
    public String toString() {
        return "MaritalStatus{" +
                "range=" + range +
                ", defId=" + defId +
                '}';
    }

    /**
     * One choice in range: an int id and its text, read under their field names and both printed
     * by toString.
     */
    public static class MaritalItem {
        private int id;
        private String text;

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

        @Override
        public String toString() {
            return "MaritalItem{" +
                    "id=" + id +
                    ", text='" + text + '\'' +
                    '}';
        }
    }
}
