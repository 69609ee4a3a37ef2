/*
 * List entity carrying banner entries; getType reports 2, unlike EmptyItem's 0.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class BannerItem extends ProviderMultiEntity {
    public List<BlindDateBannerBean.ListBean> bannerList;

    @Override
    public int getType() {
        return 2;
    }
}
