/*
 * Holds one saved chat sentence as returned by the sentence list request, with Gson filling the
 * public fields.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

public class CommWords {

    /**
     * Read from the JSON key "sentence". The other fields use their own names as keys, and id and
     * ctime stay 0 when their keys are absent.
     */
    @SerializedName("sentence")
    public String text;
    public String type;
    public int id;
    public long ctime;
    public String mtime;
    public String uid;
    public String top;

    @Override
    public String toString() {
        return "CommWords{" +
                "text='" + text + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", uid='" + uid + '\'' +
                ", top='" + top + '\'' +
                '}';
    }
}
