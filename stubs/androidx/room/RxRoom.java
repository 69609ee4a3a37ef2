// Stand-in for androidx.room RxRoom (room-rxjava2, not served): an Observable that runs the query now and again
// whenever one of the tables changes (Room's InvalidationTracker).
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {
    public static final Object NOTHING = new Object();

    // Emits NOTHING once and on every change of the given tables
    public static Observable<Object> createObservable(final RoomDatabase database, final String... tableNames) {
        return Observable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emitter.onNext(NOTHING);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(NOTHING);
        });
    }

    public static <T> Observable<T> createObservable(final RoomDatabase database, final boolean inTransaction,
                                                     final String[] tableNames, final Callable<T> callable) {
        return createObservable(database, tableNames)
                .observeOn(Schedulers.from(inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor()))
                .concatMap(ignored -> {
                    T value = callable.call();
                    return value == null ? Observable.<T>empty() : Observable.just(value);
                });
    }
}
