/*
 * Base for models that report every result through one ModelCallback. Subclasses call callback(),
 * and onDestroy detaches the receiver so that later results are dropped.
 */
package com.calvevik.date.main.dynamic.c;

public abstract class BaseCallbackModel {

    private ModelCallback mCallback;

    public BaseCallbackModel(ModelCallback callback) {
        setModelCallback(callback);
    }

    public void setModelCallback(ModelCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Holding the lock across the check and the call stops onDestroy from clearing the callback in
     * between. A result that arrives after onDestroy is silently ignored.
     */
    protected void callback(int code, Object result) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.onCallback(code, result);
            }
        }
    }

    public void onDestroy() {
        synchronized (this) {
            mCallback = null;
        }
    }

}
