// Stand-in for RxLifecycle4 LifecycleProvider (on RxJava2): lifecycle events and transformers that end a stream
// at a lifecycle event.
package com.trello.rxlifecycle4;

import io.reactivex.Observable;

public interface LifecycleProvider<E> {
    Observable<E> lifecycle();

    <T> LifecycleTransformer<T> bindUntilEvent(E event);

    <T> LifecycleTransformer<T> bindToLifecycle();
}
