// Stand-in for androidx.room:room-rxjava2 2.2.x RxRoom (not served at 2.2.x; its 2.0.0 lacks the inTransaction form the DAOs call).
package androidx.room;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {
    /** Emits once at subscription and again each time one of the tables changes, then runs the query. */
    public static <T> Flowable<T> createFlowable(RoomDatabase database, boolean inTransaction,
            String[] tableNames, Callable<T> callable) {
        Executor executor = inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
        Flowable<Object> changes = Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(tables);
                    }
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(tableNames);
        }, BackpressureStrategy.LATEST);
        return changes.subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .concatMapMaybe(change -> io.reactivex.Maybe.fromCallable(callable));
    }

    /** Runs the query once; a null result or a thrown EmptyResultSetException ends in onError. */
    public static <T> Single<T> createSingle(Callable<T> callable) {
        return Single.create(emitter -> {
            try {
                T value = callable.call();
                if (value == null) {
                    // A null result fails with EmptyResultSetException here, whereas Room's
                    // createSingle hands null to onSuccess, which RxJava 2 turns into a
                    // NullPointerException.
                    emitter.tryOnError(new EmptyResultSetException("Query returned empty result set"));
                } else {
                    emitter.onSuccess(value);
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }
}
