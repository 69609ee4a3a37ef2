/*
 * Fetches the wish list of one live room over HTTP and hands the result to the callback inherited
 * from BaseCallbackModel, tagged with one of two result codes. The HTTP callback runs the request,
 * and each outcome becomes a single callback call.
 */
package com.calvevik.date.main.live.model;

import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.WishListBean;
import com.calvevik.date.main.dynamic.c.BaseCallbackModel;
import com.calvevik.date.main.dynamic.c.ModelCallback;
import com.calvevik.date.storage.PreferenceStore;

public class WishListModel extends BaseCallbackModel {


    /**
     * Result codes passed as the first callback argument: success carries the parsed WishListBean
     * and failure carries only the error message text.
     */
    public final static int GET_WISH_LIST_SUCCESS = 0;
    public final static int GET_WISH_LIST_FAIL = 1;

    public WishListModel(ModelCallback callback) {
        super(callback);
    }

    public void getWishList(int rid) {
        // The stored access token and the room id are sent as parameters, with rid as decimal text
        // (42 becomes "42").
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(
                ApiUrls.apiBaseUrl + ApiUrls.roomWishIndexPath)
                .addParam("access_token", PreferenceStore.getString("access_token"))
                .addParam("rid", rid + "");
        request.requestResult(new HttpCallback2<WishListBean>() {
            @Override
            public void onError(ApiException e) {
                // Only the message string is passed on, so receivers of GET_WISH_LIST_FAIL get no
                // ApiException object or error code.
                callback(GET_WISH_LIST_FAIL, e.getMessage());
            }

            @Override
            public void onSuccess(WishListBean wishListBean) {
                // The bean is handed over as parsed; this model keeps no copy of it.
                callback(GET_WISH_LIST_SUCCESS, wishListBean);
            }
        });
    }
}
