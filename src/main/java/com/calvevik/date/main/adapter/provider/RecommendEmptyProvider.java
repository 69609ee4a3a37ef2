/*
 * Renders the empty-state row of a multi-type list with one of two hint strings, chosen by a flag
 * fixed at construction: the speed-match no-data text when true, otherwise the general recommend
 * empty hint.
 */
package com.calvevik.date.main.adapter.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.ProviderMultiEntity;

public class RecommendEmptyProvider extends BaseItemProvider<ProviderMultiEntity> {

    /**
     * Defaults to false, so an instance made with the no-argument constructor shows the general
     * empty hint.
     */
    private boolean speedMatch;

    public RecommendEmptyProvider() {
    }

    public RecommendEmptyProvider(boolean speedMatch) {
        this.speedMatch = speedMatch;
    }

    @Override
    public int getItemViewType() {
        // Type 0 is the same value EmptyItem.getType returns.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recommend_empty_layout;
    }

    @Override
    public void convert(BaseViewHolder helper, ProviderMultiEntity item) {
        TextView itemRecommendEmptyTv = helper.getView(R.id.item_recommend_empty_tv);

        if (speedMatch) {
            itemRecommendEmptyTv.setText(getContext().getString(R.string.dt_speed_match_no_data));
        } else {
            itemRecommendEmptyTv.setText(getContext().getString(R.string.recommend_item_empty_hint));
        }
    }

}
