/*
 * List entity with no data; getType reports 0, the same value RecommendEmptyProvider uses for its
 * view type.
 */
package com.calvevik.date.main.bean;

public class EmptyItem extends ProviderMultiEntity {

    @Override
    public int getType() {
        return 0;
    }
}
