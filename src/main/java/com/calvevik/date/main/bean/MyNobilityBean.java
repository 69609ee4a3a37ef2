/*
 * Holds one nobility record. Gson binds noble_id and end_time through @SerializedName.
 * expirationDate and the two mNoble fields have no annotation, so Gson with default naming looks
 * for keys spelled exactly like those fields.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class MyNobilityBean {
    private String expirationDate;

    @SerializedName("noble_id")
    private int nobleId;

    public int getNobleId() {
        return nobleId;
    }

    public void setNobleId(int nobleId) {
        this.nobleId = nobleId;
    }

    /**
     * Stored as a long that defaults to 0. This class does not fix the timestamp's unit.
     */
    @SerializedName("end_time")
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getNobleClassName() {
        return mNobleClassName;
    }

    public void setNobleClassName(String mNobleClassName) {
        this.mNobleClassName = mNobleClassName;
    }

    private String mNobleClassName;

    /**
     * An int that reads 0 when never set, which cannot be told apart from a real class 0.
     */
    private int mNobleClass;

    public int getNobleClass() {
        return mNobleClass;
    }

    public void setNobleClass(int mNobleClass) {
        this.mNobleClass = mNobleClass;
    }
}
