/*
 * Wraps a downstream Observer so that onNext, onError and onComplete calls from several threads
 * reach it one at a time and in order. A caller that finds another call already emitting queues
 * its event as a NotificationLite entry and returns. The emitting thread replays that queue in
 * drainLoop. Once terminated is set, later values are dropped and later errors go to
 * RxJavaPlugins.
 */
package app.rx;

import disposables.Disposable;
import internaldisposables.DisposableHelper;
import internalutil.AppendOnlyLinkedArrayList;
import internalutil.NotificationLite;
import plugins.RxJavaPlugins;
import reactive.Observer;

/**
 * Wraps another {@link Observer} into a serialized form so that
 * concurrent onXXX events are dispatched without overlapping.
 *
 */
public final class SerializedObserver<T> implements Observer<T>, Disposable {
    final Observer<? super T> downstream;
    /**
     * When true, an error arriving during emission is queued after pending values; when false it
     * takes the head of the queue.
     */
    final boolean delayError;

    /**
     * Set in onSubscribe; dispose and isDisposed dereference it, so they need onSubscribe to have
     * run.
     */
    Disposable upstream;

    /**
     * emitting and queue change only under the monitor of this; emitting marks that one thread
     * currently owns delivery downstream.
     */
    boolean emitting;
    AppendOnlyLinkedArrayList<Object> queue;

    /**
     * Volatile so the unlocked checks at the top of each onXXX method see termination without
     * taking the lock.
     */
    volatile boolean terminated;


    public SerializedObserver(Observer<? super T> actual) {
        this(actual, false);
    }

    public SerializedObserver(Observer<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // validate rejects a second Disposable by disposing it, so downstream gets onSubscribe at
        // most once.
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            downstream.onSubscribe(this);
        }
    }


    /**
     * Takes the whole queue under the lock and replays it outside the lock, so producers can keep
     * appending meanwhile; clears emitting only when it finds no queue.
     */
    void drainLoop() {
        AppendOnlyLinkedArrayList<Object> q;
        for (; ; ) {
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // accept returns true after replaying an error or completion, and the loop then stops
            // without clearing emitting.
            if (q.accept(downstream)) {
                return;
            }
        }
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onNext(T t) {
        // Unlocked fast check, repeated inside the lock because another thread may terminate in
        // between.
        if (terminated) {
            return;
        }
        if (t == null) {
            upstream.dispose();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            // Another thread is delivering, so the value is queued for its drainLoop instead of
            // calling downstream concurrently.
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }
        // Delivered outside the lock; drainLoop then replays anything queued meanwhile.
        downstream.onNext(t);
        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        // An error after termination cannot go downstream, so it goes to the global RxJavaPlugins
        // handler instead.
        if (terminated) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (terminated) {
                reportError = true;
            } else {
                reportError = false;
                // terminated is set at once so no further event is accepted, although the error
                // reaches downstream only when the emitting thread drains it.
                if (emitting) {
                    terminated = true;
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    // With delayError the error waits behind queued values; otherwise setFirst
                    // overwrites the first queued entry, so accept reaches the error first and
                    // stops there.
                    if (delayError) {
                        q.add(err);
                    } else {
                        q.setFirst(err);
                    }
                    return;
                }

                terminated = true;
                emitting = true;
            }
        }
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            // A completion during emission is queued behind pending values.
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }

            terminated = true;
            emitting = true;
        }
        // Delivered directly; no drainLoop follows, since nothing may be emitted after completion.
        downstream.onComplete();
    }
}
