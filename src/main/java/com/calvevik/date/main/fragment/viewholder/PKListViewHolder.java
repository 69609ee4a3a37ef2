/*
 * PK list row that, for view type 0, resumes or pauses the left and right live-status views
 * together, without touching the red-packet animator handled by its parent class.
 */
package com.calvevik.date.main.fragment.viewholder;

import android.view.View;

import com.calvevik.date.R;
import com.calvevik.date.view.LiveStatusView;

public class PKListViewHolder extends LiveListViewHolder {

    /** The adapters create their holders through this constructor. */
    public PKListViewHolder(View view) {
        super(view);
    }


    @Override
    public void setLiveStatus(boolean resumed) {
        if (getItemViewType() == 0) {
            final LiveStatusView leftLiveStatus = getView(R.id.statusview_item_pk_live_left);
            leftLiveStatus.setResumed(resumed);
            final LiveStatusView rightLiveStatus = getView(R.id.statusview_item_pk_live_right);
            rightLiveStatus.setResumed(resumed);
        }
    }
}
