/*
 * Serves as the handler for retryWhen. Each upstream error is zipped with an attempt number from 1
 * to count+1. flatMap then turns the pair either into a timer, whose emission makes retryWhen
 * resubscribe, or into the error itself, which ends the stream. The wait grows linearly with the
 * attempt number.
 */
package com.calvevik.date.http.func;

import com.calvevik.date.http.exception.ApiException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * retryWhen handler: an error the condition accepts (by default a connection failure or timeout) is
 * retried up to {@code count} times, waiting {@code delay} ms plus {@code increaseDelay} ms more for
 * each further try. Other errors pass on.
 */
public class RetryHandler implements Function<Observable<? extends Throwable>, ObservableSource<?>> {
    /** Retries connection failures and timeouts. */
    public static final Predicate<Throwable> NETWORK_ERRORS = new Predicate<Throwable>() {
        @Override
        public boolean test(Throwable e) {
            return isRetryable(e);
        }
    };

    private final int count;
    private final long delay;
    private final long increaseDelay;
    private final Predicate<Throwable> condition;

    public RetryHandler() {
        // With count 0 the range holds only 1, so the first error is never retried and is passed
        // straight on.
        this(0, 500, 500, NETWORK_ERRORS);
    }

    public RetryHandler(int count, long delay) {
        this(count, delay, 0, NETWORK_ERRORS);
    }

    public RetryHandler(int count, long delay, Predicate<Throwable> condition) {
        this(count, delay, 0, condition);
    }

    public RetryHandler(int count, long delay, long increaseDelay, Predicate<Throwable> condition) {
        this.count = count;
        this.delay = delay;
        this.increaseDelay = increaseDelay;
        // A null condition falls back to the network-error test.
        this.condition = condition == null ? NETWORK_ERRORS : condition;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        // The range holds one more number than count, so the error after the last retry is still
        // paired and rethrown. Without it, zip would complete and retryWhen would end the stream
        // without an error.
        return errors.zipWith(Observable.range(1, count + 1), new BiFunction<Throwable, Integer, Object[]>() {
            @Override
            public Object[] apply(Throwable e, Integer attempt) {
                return new Object[]{e, attempt};
            }
        }).flatMap(new Function<Object[], ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object[] pair) throws Exception {
                Throwable e = (Throwable) pair[0];
                int attempt = (Integer) pair[1];
                // An error is rethrown once the attempt exceeds count, or whenever the condition
                // rejects it.
                if (attempt <= count && condition.test(e)) {
                    // For example, with delay 500 and increaseDelay 500 the waits are 500, 1000
                    // and 1500 ms.
                    return Observable.timer(delay + (attempt - 1) * increaseDelay, TimeUnit.MILLISECONDS);
                }
                return Observable.error(e);
            }
        });
    }

    static boolean isRetryable(Throwable e) {
        // handleException wraps a ConnectException or a timeout in an ApiException with that
        // cause, so the cause is tested instead of the wrapper.
        Throwable cause = e instanceof ApiException && e.getCause() != null ? e.getCause() : e;
        return cause instanceof ConnectException || cause instanceof SocketTimeoutException
                || cause instanceof TimeoutException;
    }
}
