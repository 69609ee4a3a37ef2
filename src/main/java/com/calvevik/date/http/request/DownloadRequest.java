/*
 * Downloads a URL's body straight to a file instead of parsing it. execute is overridden and skips
 * ResultMapper. The inner stream emits long[] pairs of {bytes written, total}, then the file's
 * absolute path as a String, and then completes. onNext tells these apart by type and passes them
 * to an HttpCallback. The target file is fixed once, when execute is called, from savePath and
 * saveName or their defaults. Retries use the same RetryHandler settings as BaseRequest. Work runs
 * on io with results on the main thread unless the request is sync.
 */
package com.calvevik.date.http.request;

import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.callback.HttpCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.func.RetryHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into savePath/saveName, reporting progress to an HttpCallback (update) and the
 * saved file's path at the end (onComplete).
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String path) {
        this.savePath = path;
        return this;
    }

    public DownloadRequest saveName(String name) {
        this.saveName = name;
        return this;
    }

    @Override
    protected Observable<ResponseBody> buildObservable() {
        return apiManager.download(url);
    }

    private File target() {
        // The folder is savePath if set. Otherwise it is the app cache dir when HttpClient has a
        // context, and otherwise the JVM temp dir.
        String dir = savePath;
        if (dir == null || dir.isEmpty()) {
            dir = HttpClient.getContext() != null ? HttpClient.getContext().getCacheDir().getAbsolutePath() : System.getProperty("java.io.tmpdir");
        }
        String name = saveName;
        if (name == null || name.isEmpty()) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty()) {
                name = "download_" + System.currentTimeMillis();
            }
        }
        return new File(dir, name);
    }

    @Override
    public <T> Disposable execute(final ApiCallback<T> callback) {
        final File file = target();
        // Only an HttpCallback receives progress and the final path. Any other callback hears just
        // start, error and completed.
        final HttpCallback<T> progress = callback instanceof HttpCallback ? (HttpCallback<T>) callback : null;
        Observable<Object> stream = buildObservable()
                .flatMap(new Function<ResponseBody, Observable<Object>>() {
                    @Override
                    public Observable<Object> apply(final ResponseBody body) {
                        // Writing happens inside Observable.create, so it runs on the subscribe
                        // thread. An IOException thrown from subscribe reaches onError.
                        return Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> emitter) throws IOException {
                                write(body, file, emitter);
                            }
                        });
                    }
                })
                .retryWhen(new RetryHandler(retryCount, retryDelay, retryIncreaseDelay, retryCondition));
        // In sync mode no scheduler is added, so the whole download blocks the calling thread.
        if (!sync) {
            stream = stream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        return stream.subscribeWith(new DisposableObserver<Object>() {
            @Override
            protected void onStart() {
                callback.onStart();
            }

            @Override
            public void onNext(Object o) {
                if (progress == null) {
                    return;
                }
                if (o instanceof long[]) {
                    long[] p = (long[]) o;
                    // The third argument is true when written equals total. For example, {500,
                    // 1000} gives false, and the final {1000, 1000} gives true.
                    progress.update(p[0], p[1], p[0] == p[1]);
                } else if (o instanceof String) {
                    progress.onComplete((String) o);
                }
            }

            @Override
            public void onError(Throwable e) {
                // onCompleted is called after onError too, so the callback gets an end signal on
                // both the success and failure paths.
                callback.onError(ApiException.handleException(e));
                callback.onCompleted();
            }

            @Override
            public void onComplete() {
                callback.onCompleted();
            }
        });
    }

    /**
     * Progress is emitted at most about every 200 ms, plus one final exact report. total is
     * body.contentLength(), which is -1 when the server gives no length.
     */
    private static void write(ResponseBody body, File file, ObservableEmitter<Object> emitter) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // After disposal the loop returns at once. No final progress, path or completion
                // is emitted, and the partly written file stays on disk. The try-with-resources
                // and the finally still close everything.
                if (emitter.isDisposed()) {
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport > 200) {
                    lastReport = now;
                    emitter.onNext(new long[]{done, total});
                }
            }
        } finally {
            // The body is closed whether the copy finishes, returns early or throws.
            body.close();
        }
        // When the length was unknown, done takes the place of total so the last update counts as
        // finished. For example, total -1 with 3000 bytes gives {3000, 3000}.
        emitter.onNext(new long[]{done, total < 0 ? done : total});
        emitter.onNext(file.getAbsolutePath());
        emitter.onComplete();
    }
}
