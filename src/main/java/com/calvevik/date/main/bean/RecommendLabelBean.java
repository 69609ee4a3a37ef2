/*
 * Gson fills labelId and label from the keys id and name; isSelected starts false.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class RecommendLabelBean {
    @SerializedName("id")
    public int labelId;
    @SerializedName("name")
    public String label;
    //是否被选中
    public boolean isSelected;
}
