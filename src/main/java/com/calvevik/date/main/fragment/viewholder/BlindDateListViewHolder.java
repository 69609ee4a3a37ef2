/*
 * Blind-date list row that, for view type 0, resumes or pauses only its living-status view,
 * leaving alone the red-packet animator that its parent class would also toggle.
 */
package com.calvevik.date.main.fragment.viewholder;

import android.view.View;

import com.calvevik.date.R;
import com.calvevik.date.view.LiveStatusView;

public class BlindDateListViewHolder extends LiveListViewHolder {

    /** The adapters create their holders through this constructor. */
    public BlindDateListViewHolder(View view) {
        super(view);
    }

    @Override
    public void setLiveStatus(boolean resumed) {
        if (getItemViewType() == 0) {
            final LiveStatusView tvLivingStatus = getView(R.id.tv_item_personal_living_status);
            tvLivingStatus.setResumed(resumed);
        }
    }
}
