/*
 * Holds a title row for a multi-item adapter list: a title, an extra text, a time tag and
 * like/unlike counts. getItemType always returns 1, so every instance maps to item type 1 in that
 * adapter.
 */
package com.calvevik.date.main.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LookBackTitleBean implements MultiItemEntity {
    private String title;
    private String noninductive;
    public int timeTag;

    //点赞数
    public int likeNum;

    public int unlikeNum;

    public LookBackTitleBean(String title, String noninductive, int timeTag) {
        this.title = title;
        this.noninductive = noninductive;
        this.timeTag=timeTag;
    }



    public String getNoninductive() {
        return noninductive;
    }

    public void setNoninductive(String noninductive) {
        this.noninductive = noninductive;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int getItemType() {
        return 1;
    }
}
