/*
 * An entry with no data whose getType always returns TYPE_CATEGORY, the value 1.
 */
package com.calvevik.date.main.bean;

public class RecommendCategoryItem extends ProviderMultiEntity {
    @Override
    public int getType() {
        return TYPE_CATEGORY;
    }

}
