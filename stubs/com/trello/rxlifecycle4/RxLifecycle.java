// Stand-in for RxLifecycle4 RxLifecycle (on RxJava2): transformers that end a stream at an event, or at the event
// that corresponds to the current one.
package com.trello.rxlifecycle4;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class RxLifecycle {
    private RxLifecycle() {
    }

    public static <T, R> LifecycleTransformer<T> bindUntilEvent(Observable<R> lifecycle, R event) {
        return new LifecycleTransformer<>(lifecycle.filter(e -> e.equals(event)));
    }

    public static <T, R> LifecycleTransformer<T> bind(Observable<R> lifecycle, Function<R, R> correspondingEvents) {
        Observable<R> shared = lifecycle.share();
        return new LifecycleTransformer<>(Observable.combineLatest(
                shared.take(1).map(correspondingEvents), shared.skip(1), (bindUntil, event) -> event.equals(bindUntil))
                .filter(b -> b));
    }
}
