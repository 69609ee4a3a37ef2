/*
 * List row holder that reacts to live-status changes only for view type 0 rows. It sets the
 * living-status view resumed or paused, then starts or pauses the red-packet animator stored in
 * that view's tag. Other view types ignore the call.
 */
package com.calvevik.date.main.fragment.viewholder;

import android.animation.ObjectAnimator;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.view.LiveStatusView;

public class LiveListViewHolder extends BaseViewHolder implements LiveStatusAware {

    /** The adapters create their holders through this constructor. */
    public LiveListViewHolder(View view) {
        super(view);
    }


    protected LiveListViewHolder() {
        super(null);
    }

    @Override
    public void setLiveStatus(boolean resumed) {
        if (getItemViewType() == 0) {
            final LiveStatusView tvLivingStatus = getView(R.id.tv_item_personal_living_status);
            tvLivingStatus.setResumed(resumed);
            final View redPacketView = getViewOrNull(R.id.tv_item_live_red_packet_iv);
            mAnimator(redPacketView, resumed);
        }
    }

    private void mAnimator(final View view, boolean resumed) {
        if (view == null) return;
        // The animator is read from the view's tag under live_list_red_packet_anim; when no
        // ObjectAnimator is stored there, nothing happens.
        final Object tag = view.getTag(R.id.live_list_red_packet_anim);
        if (tag instanceof ObjectAnimator) {
            final ObjectAnimator animator = (ObjectAnimator) tag;
            if (resumed) {
                animator.start();
            } else {
                animator.pause();
            }
        }
    }
}
