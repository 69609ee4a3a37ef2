/*
 * Builds the home recommend list from item providers, each drawing entities whose getType matches
 * that provider. The recommend-item provider is always added and registered as a lifecycle
 * observer of the owner; banner and category providers are added only when needBanner is true; the
 * empty-state provider is always added and told whether speed match is needed. updateLikeState
 * lets callers change one user's greet state and refresh just that row with a "like_state"
 * payload.
 */
package com.calvevik.date.main.adapter;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.calvevik.common.log.Logger;
import com.calvevik.date.main.adapter.provider.BannerProvider;
import com.calvevik.date.main.adapter.provider.RecommendCategoryProvider;
import com.calvevik.date.main.adapter.provider.RecommendEmptyProvider;
import com.calvevik.date.main.adapter.provider.RecommendItemProvider;
import com.calvevik.date.main.bean.ProviderMultiEntity;
import com.calvevik.date.main.bean.RecommendItem;

import java.util.List;

public class HomeRecommendAdapter extends BaseProviderMultiAdapter<ProviderMultiEntity> implements LoadMoreModule {

    public HomeRecommendAdapter(LifecycleOwner owner, RecyclerView recyclerView, boolean needBanner, boolean needSpeedMatch) {
        super();
        RecommendItemProvider recommendItemProvider = new RecommendItemProvider(recyclerView, owner);
        // Registering the provider on the owner's lifecycle lets it follow the screen's lifecycle
        // events.
        owner.getLifecycle().addObserver(recommendItemProvider);
        //添加推荐条目provider
        addItemProvider(recommendItemProvider);
        if (needBanner) {
            addItemProvider(new BannerProvider());
            addItemProvider(new RecommendCategoryProvider());
        }
        addItemProvider(new RecommendEmptyProvider(needSpeedMatch));
    }

    @Override
    protected int getItemType(List<? extends ProviderMultiEntity> list, int position) {
        // Positions outside the list return -1, which no provider here is shown to match.
        if (position >= 0 && position < list.size()) {
            return list.get(position).getType();
        }
        return -1;
    }

    /**
     * 收藏或打招呼状态改变时,更新状态
     */
    public void updateLikeState(int greetState, String userId) {
        Logger.log("notifyLikeStateChange==" + greetState);
        List<ProviderMultiEntity> data = getData();
        int itemCount = data.size();
        if (data.size() > 0) {
            // Only RecommendItem entries are checked, and the loop stops at the first user id
            // match, so duplicates of the same user later in the list are not updated.
            for (int i = 0; i < itemCount; i++) {
                ProviderMultiEntity entity = data.get(i);
                if (entity instanceof RecommendItem) {
                    RecommendItem item = (RecommendItem) data.get(i);
                    if (item.mRecordsBean.getUserId().equals(userId)) {
                        item.mRecordsBean.greetState = greetState;
                        //对应position刷新
                        notifyItemChanged(i, "like_state");
                        return;
                    }
                }
            }
        }
    }
}
