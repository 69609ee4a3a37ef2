package com.calvevik.common.mvp;

/**
 * Marker for the view side of a presenter.
 */
public interface BaseView {
}
