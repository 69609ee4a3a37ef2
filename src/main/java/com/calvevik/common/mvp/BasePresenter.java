package com.calvevik.common.mvp;

/**
 * Presenter holding its view between attachView and detachView.
 */
public abstract class BasePresenter<V> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }

    /** Drops the view; subclasses also dispose their requests. */
    public void onDestroy() {
        detachView();
    }
}
