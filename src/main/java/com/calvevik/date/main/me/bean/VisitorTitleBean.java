/*
 * A header row for a multi-type list, with its item type fixed at 1 apart from the visitor rows' 2
 * and 3; the no-argument constructor leaves title null.
 */
package com.calvevik.date.main.me.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VisitorTitleBean implements MultiItemEntity {

    private String title;

    public VisitorTitleBean() {
    }

    public VisitorTitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
