/*
 * Binds the carousel row of the multi-type recommend list. convert sets the indicator, corner
 * radius and scroll speed, then reuses or creates a RecommendBannerAdapter for the row's banner
 * entries. Attach and detach add or remove the click listener that opens a banner's link. On
 * detach the carousel is stopped and its current page is stored, so a later bind can restart from
 * that page. The stored page lives on the provider, so every banner holder bound by this provider
 * shares it.
 */
package com.calvevik.date.main.adapter.provider;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.adapter.banner.RecommendBannerAdapter;
import com.calvevik.date.main.bean.BannerItem;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.ProviderMultiEntity;
import com.calvevik.date.utils.ActivityNavigator;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

/**
 * 横幅绑定逻辑
 */
public class BannerProvider extends BaseItemProvider<ProviderMultiEntity> {

    /**
     * The last page shown before detach, or NO_POSITION when there is none; convert consumes it
     * and clears it when it no longer fits the list.
     */
    private int savedPosition = RecyclerView.NO_POSITION;

    @Override
    public int getItemViewType() {
        // The type number the multi adapter reports for banner rows; the attach and detach checks
        // compare against it so they touch only holders of this type.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recommend_banner_layout;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder helper) {//附加到窗体时
        super.onViewAttachedToWindow(helper);
        BaseProviderMultiAdapter<ProviderMultiEntity> adapter = getAdapter();
        // Skips the holder unless the adapter reports this provider's type at the holder's
        // position, so no other row's views are touched.
        if (adapter == null || adapter.getItemViewType(helper.getAdapterPosition()) != getItemViewType()) {
            return;
        }

        Banner banner = helper.getView(R.id.item_recommend_banner);
        // The click listener is set only once convert has given the banner an adapter; the clicked
        // item is cast to the adapter's entry type.
        if (banner.getAdapter() != null) {
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    BlindDateBannerBean.ListBean listBean = (BlindDateBannerBean.ListBean) data;
                    ActivityNavigator.openBannerLink(context, listBean);
                }
            });
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder helper) {//从窗体删除时
        super.onViewDetachedFromWindow(helper);
        BaseProviderMultiAdapter<ProviderMultiEntity> adapter = getAdapter();
        if (adapter == null || adapter.getItemViewType(helper.getAdapterPosition()) != getItemViewType()) {
            return;
        }
        Banner banner = helper.getView(R.id.item_recommend_banner);
        // The listener is removed and auto-scroll stopped while the row is off screen; the current
        // page is saved so the next convert can resume there.
        if (banner.getAdapter() != null) {
            banner.setOnBannerListener(null);
            banner.stop();
            savedPosition = banner.getCurrentItem();
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ProviderMultiEntity multiItemEntity) {
        BannerItem bannerItem = (BannerItem) multiItemEntity;
        Banner bannerView = helper.getView(R.id.item_recommend_banner);
        bannerView.setIndicator(new CircleIndicator(context))
                .setIndicatorGravity(1)
                .setBannerRound2(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4))
                .setScrollTime(500);
        // The saved page is reused only when it is still a valid index. For example, a saved page
        // of 3 with a two-entry list fails the size check and is reset, so the banner starts at
        // its default page.
        if (savedPosition != RecyclerView.NO_POSITION && savedPosition < bannerItem.bannerList.size()) {
            bannerView.setStartPosition(savedPosition);
        } else {
            savedPosition = RecyclerView.NO_POSITION;
        }
        boolean dataChange = false;
        RecommendBannerAdapter bannerAdapter = (RecommendBannerAdapter) bannerView.getAdapter();
        // The first bind creates the adapter. Later binds reuse the banner's existing adapter and
        // mark the data as changed, so the new list is redrawn.
        if (bannerAdapter == null) {
            bannerAdapter = new RecommendBannerAdapter(bannerItem.bannerList);
            bannerView.setAdapter(bannerAdapter);
        } else {
            dataChange = true;
        }
        bannerAdapter.setDatas(bannerItem.bannerList);
        if (dataChange) {
            bannerAdapter.notifyDataSetChanged();
        }
    }


}
