package com.calvevik.date.main.live.view;

import com.calvevik.date.main.bean.WishListBean;

public interface WishListCallback extends com.calvevik.common.callback.BaseCallback {
    /**
     * Receives the loaded wish list. Its other members come from BaseCallback.
     */
    void onWishListLoaded(WishListBean wishListBean);
}
