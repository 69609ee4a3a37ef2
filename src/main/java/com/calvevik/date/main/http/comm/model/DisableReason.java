/*
 * Holds a list of id and reason pairs and a default id from the config JSON, with Gson filling the
 * private fields directly.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisableReason {

    private List<DisableReason.DisableItem> range;
    /**
     * Read from the JSON key "default". A missing key leaves 0, and nothing here checks that the
     * value equals any item's id.
     */
    @SerializedName("default")
    private int defId;

    public List<DisableReason.DisableItem> getRange() {
        return range;
    }

    public void setRange(List<DisableReason.DisableItem> range) {
        this.range = range;
    }

    public int getDefId() {
        return defId;
    }

    @Override
    public String toString() {
        // Prints the label "Education". DisableItem has no toString of its own, so each item
        // prints as its class name and hash code.
        return "Education{" +
                "range=" + range +
                ", defId=" + defId +
                '}';
    }

    /**
     * One entry in range: an int id paired with reason text, both read under their field names.
     */
    public static class DisableItem {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        private String reason;
    }

    public void setDefId(int defId) {
        this.defId = defId;
    }
}
