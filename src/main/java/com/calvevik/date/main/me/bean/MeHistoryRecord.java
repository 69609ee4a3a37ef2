/*
 * One user entry in a history list. Its mutable type field starts at 1 and is what getItemType
 * hands to the multi-item adapter when it picks the row layout.
 */
package com.calvevik.date.main.me.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MeHistoryRecord implements MultiItemEntity {

    public String introduction;
    public long updateTimeStamp;
    public int invisibleState;
    public String userId;
    public String avatar;
    public String slogan;
    public int likeMeNum;
    public int online;
    public String name;

    public int type = 1;

    @Override
    public int getItemType() {
        return type;
    }
}
