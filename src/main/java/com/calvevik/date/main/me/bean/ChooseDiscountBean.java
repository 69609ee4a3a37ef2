/*
 * Data for one entry in a discount list adapter. It declares usable and unusable type constants,
 * but getItemType always reports 0.
 */
package com.calvevik.date.main.me.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChooseDiscountBean implements MultiItemEntity {
    public final static int USABLE_DISCOUNT = 1;
    public final static int UNUSABLE_DISCOUNT = 2;
    private int itemType;

    @Override
    public int getItemType() {
        return 0;
    }
}
