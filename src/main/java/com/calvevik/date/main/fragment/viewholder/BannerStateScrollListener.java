/*
 * Pauses and resumes a banner's auto-play when a linear list stops scrolling, based on how far the
 * item at adapter position 0 has been scrolled off the top. Work happens only in the idle state,
 * and only when position 0 is visible, has view type 1 and its holder contains the banner view.
 * bannerPlaying remembers the last call made, so start() and stop() are each issued once per
 * transition rather than on every idle event.
 */
package com.calvevik.date.main.fragment.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.youth.banner.Banner;

public class BannerStateScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Mirrors the last start() or stop() issued; it starts false, so the first idle check with the
     * banner mostly in view calls start().
     */
    private boolean bannerPlaying;

    public BannerStateScrollListener() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state is handled, so the banner is started or stopped once scrolling
        // settles rather than on every scroll step.
        if (RecyclerView.SCROLL_STATE_IDLE == newState) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                final int firstItemPosition = llm.findFirstVisibleItemPosition();
                // 计算第一个可见的条目Banner的偏移量
                if (firstItemPosition == 0) {
                    final View firstItemView = llm.findViewByPosition(firstItemPosition);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (firstItemView == null || adapter == null) return;
                    final int itemViewType = adapter.getItemViewType(firstItemPosition);

                    // Only a view type 1 row is searched for the banner; any other type at
                    // position 0 leaves the playing state unchanged.
                    if (itemViewType == 1) {
                        final RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(firstItemView);
                        if (viewHolder instanceof BaseViewHolder) {
                            final BaseViewHolder bannerVH = (BaseViewHolder) viewHolder;
                            final int top = firstItemView.getTop();
                            final int height = firstItemView.getHeight();
                            Logger.debug("firstItemPosition top=" + top + ": height=" + height);
                            // 查找是否存在Banner
                            final Banner banner = bannerVH.getViewOrNull(R.id.banner_general_blind_date);
                            if (banner != null) {
                                // banner几乎完全滑出时暂停自动轮播
                                if (Math.abs(top) >= height * 0.96f) {
                                    if (bannerPlaying) {
                                        bannerPlaying = false;
                                        banner.stop();
                                    }
                                } else {
                                    if (!bannerPlaying) {
                                        bannerPlaying = true;
                                        banner.start();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Marks the banner as not playing, so that back at position 0 with the banner
                    // mostly in view, start() is called again.
                    bannerPlaying = false;
                }
            }
        }
    }

}
