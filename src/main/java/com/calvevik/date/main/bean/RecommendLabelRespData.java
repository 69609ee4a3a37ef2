/*
 * Gson maps not_like_content to title and not_like_toast_content to toastMsg; tags binds by its
 * own name.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendLabelRespData {
    @SerializedName("not_like_content")
    public String title;

    @SerializedName("not_like_toast_content")
    public String toastMsg;

    public List<RecommendLabelBean> tags;
}
