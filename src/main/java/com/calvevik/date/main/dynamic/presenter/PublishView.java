/*
 * Callbacks for a publish screen: connection up or down, the current location, and the posting
 * outcome with its post and message.
 */
package com.calvevik.date.main.dynamic.presenter;

import com.amap.api.location.AMapLocation;
import com.calvevik.common.mvp.BaseView;
import com.calvevik.date.main.http.dynamic.model.Post;

public interface PublishView extends BaseView {

    void onConnected();

    void onDisconnected();

    void showLocation(AMapLocation location);

    void showPostResult(boolean success, Post post, String message);
}
