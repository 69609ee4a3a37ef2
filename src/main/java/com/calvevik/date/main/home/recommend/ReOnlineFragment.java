/*
 * Reuses ReListFragment's paging, refresh and row handling unchanged, sending its requests to the
 * online list endpoint and building the adapter in online mode.
 */
package com.calvevik.date.main.home.recommend;

import android.os.Bundle;

import com.calvevik.date.http.ApiUrls;

public class ReOnlineFragment extends ReListFragment {
    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ReOnlineFragment newOnlineInstance() {
        final Bundle bundle = new Bundle();
        final ReOnlineFragment fragment = new ReOnlineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getListUrl() {
        return ApiUrls.anchorUrl(ApiUrls.recScreenOnlineListPath);
    }

    @Override
    protected boolean isOnlineMode() {
        return true;
    }
}
