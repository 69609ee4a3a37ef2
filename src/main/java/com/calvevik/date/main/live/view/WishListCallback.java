/*
 * View callback, extending BaseView, that receives the loaded WishListBean.
 */
package com.calvevik.date.main.live.view;

import com.calvevik.date.main.bean.WishListBean;

public interface WishListCallback extends com.calvevik.common.mvp.BaseView {
    void onWishListLoaded(WishListBean wishListBean);
}
