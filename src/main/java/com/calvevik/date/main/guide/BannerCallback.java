/*
 * Callback contract for a banner source: a connection notice, one banner shown at a position, and
 * the refresh state.
 */
package com.calvevik.date.main.guide;

import com.calvevik.date.main.bean.BlindDateBannerBean;

public interface BannerCallback {

    void onConnected();

    void showBanner(BlindDateBannerBean bannerBean, int position, boolean isRefresh);

    void setRefreshing(boolean refreshing);
}
