/*
 * Links a WishListCallback view to WishListModel and delivers a wish list to it from two sources:
 * a model fetch by user id, or a JSON message parsed with Gson. Both paths end in onWishListLoaded
 * on the attached view. destroy shuts the model down first and then detaches the view.
 */
package com.calvevik.date.main.live.wishlist;

import com.calvevik.common.mvp.BasePresenter;
import com.calvevik.date.main.bean.WishListBean;
import com.calvevik.date.main.bean.WishListMessageBean;
import com.calvevik.date.main.live.model.WishListModel;
import com.calvevik.date.main.live.view.WishListCallback;
import com.google.gson.Gson;

public class WishListPresenter extends BasePresenter<WishListCallback> {

    private WishListModel model;

    public WishListPresenter(WishListCallback wishListCallback) {
        this.attachView(wishListCallback);
        //初始化model数据
        model = new WishListModel((code, result) -> onModelResult(code, result));
    }

    /**
     * Only code 0 is handled, and its result is cast to WishListBean; any other code is ignored
     * without notice.
     */
    private void onModelResult(int code, Object result) {
        if (code == 0) {
            showWishList((WishListBean) result);
        }
    }

    public void loadWishList(int userId) {
        model.getWishList(userId);
    }

    /**
     * Expects JSON shaped like {"data":{...}} whose data contains the wish list; if data or the
     * wish list is missing, or parsing throws, the view is not called.
     */
    public void parseWishList(String data) {
        try {
            Gson gson = new Gson();
            WishListMessageBean bean = gson.fromJson(data, WishListMessageBean.class);
            WishListMessageBean.DataBean messageBean = bean.getData();
            if (messageBean == null) {
                return;
            }
            WishListBean wishListBean = messageBean.getWishList();
            if (wishListBean == null) {
                return;
            }
            showWishList(wishListBean);
        } catch (Exception e) {
        }
    }

    private void showWishList(WishListBean result) {
        WishListCallback callback = this.getView();

        callback.onWishListLoaded(result);
    }

    public void destroy() {
        // The model is shut down before the view is detached.
        model.onDestroy();
        this.detachView();
    }
}
