/*
 * Pairs an int id with a price list that Gson reads from the key android. Renaming the field keeps
 * that binding; changing the annotation breaks it.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NobilityDataBean {
    private int id;

    @SerializedName("android")
    private List<NobilityPriceBean> priceList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<NobilityPriceBean> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<NobilityPriceBean> priceList) {
        this.priceList = priceList;
    }
}
