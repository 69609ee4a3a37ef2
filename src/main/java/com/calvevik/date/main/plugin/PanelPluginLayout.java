/*
 * Base class for plugins that inflate their own layout into the activity's content view as an
 * overlay. attachToActivity inflates getLayoutId, adds the view and calls setupViews once, and the
 * attached flag blocks a second attach until a subclass clears it with setAttached(false). The
 * lifecycle hooks are empty defaults, and onDestroy disposes the inherited disposables.
 */
package com.calvevik.date.main.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.date.main.live.view.BaseLifecycleImpl;

public abstract class PanelPluginLayout extends BaseLifecycleImpl {

    public void attachToActivity(Activity activity) {
        ViewGroup container = activity.findViewById(android.R.id.content);
        attachToContainer(activity, container);
    }

    private boolean attached;

    /**
     * setupViews runs before attached becomes true, so isAttached() is still false inside it. Any
     * earlier root view is removed first, so a reattach never leaves two copies.
     */
    private void attachToContainer(Context context, ViewGroup container) {
        if (attached) {
            return;
        }
        this.context = context;
        this.container = container;
        removeRootView();
        // Inflating against the container with attachToRoot false applies its layout params; the
        // view is then added explicitly.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), container, false);
        container.addView(rootView);
        setupViews();
        attached = true;
    }

    protected abstract void setupViews();

    protected abstract int getLayoutId();

    /**
     * Exceptions are swallowed. rootView is set to null only after a removal and stays null until
     * the next attach.
     */
    protected void removeRootView() {
        try {
            if (container != null && rootView != null) {
                container.removeView(rootView);
                rootView = null;
            }
        } catch (Exception e) {
        }
    }

    protected boolean isAttached() {
        return attached;
    }

    public boolean isCancelable() {
        return false;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    protected Context context;
    protected ViewGroup container;
    protected View rootView;

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    /**
     * Searches only within rootView, so it works only after inflation, for example inside
     * setupViews.
     */
    protected <T extends View> T findViewById(int resId) {
        return super.findChildView(rootView, resId);
    }
}
