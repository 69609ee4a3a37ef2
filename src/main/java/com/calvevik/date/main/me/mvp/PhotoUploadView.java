/*
 * Marker view for PhotoUploadPresenter. It adds nothing to BaseView.
 */
package com.calvevik.date.main.me.mvp;

import com.calvevik.common.mvp.BaseView;

public interface PhotoUploadView extends BaseView {
}
