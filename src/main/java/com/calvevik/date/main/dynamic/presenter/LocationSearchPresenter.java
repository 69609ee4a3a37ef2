/*
 * Gets the device location from a shared LocationService and runs AMap POI searches, which are
 * bounded around that location when one is given, forwarding both to a LocationSearchView. The
 * presenter registers itself as a location listener in the constructor and unregisters in
 * onDestroy. It is also its own POI search listener, so results come back through
 * onLocationChanged and onPoiSearched, and both callbacks do nothing while no view is attached.
 */
package com.calvevik.date.main.dynamic.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calvevik.common.mvp.BasePresenter;
import com.calvevik.date.R;
import com.calvevik.date.location.LocationService;

public class LocationSearchPresenter extends BasePresenter<LocationSearchView> implements AMapLocationListener, PoiSearch.OnPoiSearchListener {
    private Context context;
    private LocationService locationManager;

    public LocationSearchPresenter(Context context) {
        this.context = context.getApplicationContext();
        locationManager = LocationService.getInstance(this.context);
        locationManager.addListener(this);
    }

    /**
     * Stops and then restarts the shared service so a new location update is requested.
     */
    public void refreshLocation() {
        locationManager.stop();
        locationManager.start();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (!isViewAttached()) {
            return;
        }

        // Error 0 shows the location, error 12 shows the open_location_service string, and any
        // other code shows an empty message.
        int errCode = location.getErrorCode();
        if (errCode == 0) {
            getView().showLocation(location);
        } else if (errCode == 12) {
            getView().showLocationMessage(context.getString(R.string.open_location_service));
        } else {
            getView().showLocationMessage("");
        }
    }

    public void searchPoi(String keyword, int limit, int curPage, AMapLocation location) {
        // 无关键字时按类别搜索
        String category = "";
        if (TextUtils.isEmpty(keyword)) {
            category = context.getString(R.string.business_residence);
        }

        // A null location leaves the city empty and also skips the 10000 m search bound below.
        String city = "";
        if (null != location) {
            city = location.getCityCode();
        }
        PoiSearch.Query query = new PoiSearch.Query(keyword, category, city);
        query.setPageNum(curPage);
        query.setPageSize(limit);

        // An exception while creating or starting the search is caught and ignored, so the view
        // gets no callback in that case.
        try {
            PoiSearch search = new PoiSearch(context, query);
            search.setOnPoiSearchListener(this);
            // 设置周边搜索的中心点以及半径
            if (null != location) {
                LatLonPoint point = new LatLonPoint(location.getLatitude(),
                        location.getLongitude());
                search.setBound(new PoiSearch.SearchBound(point, 10000));
            }
            search.searchPOIAsyn();// 异步搜索
        } catch (Exception e) {
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (!isViewAttached()) {
            return;
        }

        // Only rCode 1000 with a non-null result and query counts as success; the POIs are then
        // shown, and every other case calls showPoiError.
        if (rCode == 1000 && null != result && null != result.getQuery()) {
            getView().showPoiResults(result.getPois());
        } else {
            getView().showPoiError();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeListener(this);
    }
}
