package com.calvevik.date.main.live.view;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the room/page modules (gift panel, danmaku, effects, invitations...): added to a lifecycle with
 * {@code getLifecycle().addObserver(module)}, it gets onResume/onPause/onStop/onDestroy from its host.
 */
public abstract class BaseLifecycleImpl implements LifecycleObserver {

    private boolean destroyed;
    /** Requests of the module; subclasses dispose them when their host goes. */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public BaseLifecycleImpl() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void dispatchResume() {
        onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void dispatchPause() {
        onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void dispatchStop() {
        onStop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void dispatchDestroy() {
        if (!destroyed) {
            destroyed = true;
            onDestroy();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** The child of root with that id, or null when root is null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View root, int resId) {
        return root == null ? null : (T) root.findViewById(resId);
    }

    /** The child of root with that id, or null when root is null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findChildView(View root, int resId) {
        return root == null ? null : (T) root.findViewById(resId);
    }
}
