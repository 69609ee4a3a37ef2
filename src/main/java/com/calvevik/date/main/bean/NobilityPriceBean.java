/*
 * Describes one price option with a class id, price, type, validity, tag and coin amount, plus a
 * select flag. Select, validity and tag have setters; the rest are read-only.
 */
package com.calvevik.date.main.bean;

public class NobilityPriceBean {

    private int nobleClassId;
    /**
     * Defaults to false and changes only through setSelect.
     */
    private boolean select;
    private String price;
    private String type;
    private String validity;
    private String tag;
    private int coin;

    public int getNobleClassId() {
        return nobleClassId;
    }

    /**
     * Sets the flag on this option alone; other options keep theirs.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getValidity() {
        return validity;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSelect() {
        return select;
    }

    public int getCoin() {
        return coin;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
