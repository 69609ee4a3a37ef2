/*
 * Gift page variant that is not lazily loaded, so its list request can start during setup instead
 * of waiting for the first visible load.
 */
package com.calvevik.date.main.live.gift;

import android.os.Bundle;

public class GiftBackpackFragment extends GiftFragment {

    /**
     * Arguments are stored under the same keys and in the same order as GiftFragment.newInstance,
     * so parseArguments reads them back unchanged.
     */
    public static GiftBackpackFragment newInstance2(boolean pagePos, int requestCode, int cateId, boolean hidden) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("wish_gift", pagePos);
        bundle.putBoolean("live_type", hidden);
        bundle.putInt("gifts_cate_id", requestCode);
        bundle.putInt("page_pos", cateId);
        GiftBackpackFragment fragment = new GiftBackpackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        // The parent's onFirstLoad skips category -1, so for that mode the first page is requested
        // here, right after the list and adapter are set up.
        if (onDisconnected()) {
            toggleLifecycleObservers(false);
        }
    }

}
