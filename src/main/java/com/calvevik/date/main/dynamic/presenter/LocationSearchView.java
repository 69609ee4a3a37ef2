/*
 * Receives the current location or a location message, and POI search results or a failure, from
 * the location search presenter.
 */
package com.calvevik.date.main.dynamic.presenter;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.calvevik.common.mvp.BaseView;

import java.util.List;

public interface LocationSearchView extends BaseView {

    void showLocation(AMapLocation location);

    void showLocationMessage(String message);

    void showPoiResults(List<PoiItem> items);

    void showPoiError();
}
