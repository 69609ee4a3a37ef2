/*
 * An entry whose getType returns TYPE_ITEM (3), holding one RecordsBean.
 */
package com.calvevik.date.main.bean;

public class RecommendItem extends ProviderMultiEntity {

    public HomeRecommendListBean.RecordsBean mRecordsBean;

    @Override
    public int getType() {
        return TYPE_ITEM;
    }

}
