package com.calvevik.date.http.callback;

/**
 * Callback used both for plain requests (onSuccess) and for downloads (update progress, then
 * onComplete with the saved file's path). Each part is optional.
 */
public abstract class HttpCallback<T> extends ApiCallback<T> {

    @Override
    public void onSuccess(T t) {
    }

    /** Download progress: bytes read so far, total length (-1 if unknown), whether finished. */
    public void update(long bytesRead, long contentLength, boolean done) {
    }

    /** Download finished; path of the saved file. */
    public void onComplete(String path) {
    }
}
