/*
 * A list row holder that passes a resumed or paused state to its live-status view.
 */
package com.calvevik.date.main.live.fragment.viewholder;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.fragment.viewholder.LiveStatusAware;
import com.calvevik.date.view.LiveStatusView;

public class ListViewHolder extends BaseViewHolder implements LiveStatusAware {


    @Override
    public void setLiveStatus(boolean isResumed) {
        // Only rows of item view type 0 contain the live-status view, so other row types skip the
        // update.
        if (getItemViewType() == 0) {
            ((LiveStatusView) getView(R.id.tv_net_list_living_status)).setResumed(isResumed);
        }
    }
    public ListViewHolder(View view) {
        super(view);
    }
}
