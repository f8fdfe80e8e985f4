// Replacement for androidx.room.RxRoom of room-rxjava2 (served only as 2.0.0 and 2.8.x, neither of which
// matches room-runtime 2.3.0): the one member the generated DAO code calls. A Flowable that runs the
// query once on subscription and again each time Room's InvalidationTracker reports a change of one of
// the tables, on the database's query (or transaction) executor.
package androidx.room;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {

    private RxRoom() {
    }

    /**
     * The results of [callable], again after each change of [tableNames]; the latest one is kept when
     * the subscriber is slower than the changes.
     */
    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
                                                 final String[] tableNames, final Callable<T> callable) {
        Executor executor = inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
        final Scheduler scheduler = Schedulers.from(executor);
        Flowable<Boolean> changes = Flowable.create((FlowableEmitter<Boolean> emitter) -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(Boolean.TRUE);
                    }
                }
            };
            if (emitter.isCancelled()) {
                return;
            }
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            // the first result, before any change
            emitter.onNext(Boolean.TRUE);
        }, BackpressureStrategy.LATEST);
        return changes
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .concatMapMaybe(changed -> io.reactivex.Maybe.fromCallable(callable));
    }
}
