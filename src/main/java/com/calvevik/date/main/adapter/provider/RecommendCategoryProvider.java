/*
 * Binds recommend-category rows in a multi-type list. It reports view type 1 and the category
 * layout. Its convert casts each item to RecommendCategoryItem and looks up the filter image view.
 */
package com.calvevik.date.main.adapter.provider;

import android.widget.ImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.ProviderMultiEntity;
import com.calvevik.date.main.bean.RecommendCategoryItem;

public class RecommendCategoryProvider extends BaseItemProvider<ProviderMultiEntity> {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recommend_category_layout;
    }

    @Override
    public void convert(BaseViewHolder helper, ProviderMultiEntity item) {
        // The cast requires the item passed in to be a RecommendCategoryItem; any other
        // ProviderMultiEntity subtype throws ClassCastException here.
        RecommendCategoryItem category = (RecommendCategoryItem) item;
        ImageView mItemHRFilterIv = helper.getView(R.id.item_hr_filter_iv);
    }

}
