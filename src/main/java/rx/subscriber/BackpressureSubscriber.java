/*
 * Base Flowable subscriber that keeps one upstream Subscription and lets subclasses request before
 * or after it arrives. On dispose it cancels upstream and disposes its resources list. By default
 * it requests everything as soon as it is subscribed.
 */
package rx.subscriber;

import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

import io.reactivex.internal.disposables.ListCompositeDisposable;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import io.reactivex.disposables.Disposable;

public abstract class BackpressureSubscriber<T> implements FlowableSubscriber<T>, Disposable {
    private final AtomicReference<Subscription> subscription = new AtomicReference<>();
    private final ListCompositeDisposable resources = new ListCompositeDisposable();
    private final AtomicLong requested = new AtomicLong();

    @Override
    public final void dispose() {
        // cancel reports true only for the call that actually cancels, so resources are disposed
        // once even if dispose is repeated.
        if (SubscriptionHelper.cancel(subscription)) {
            resources.dispose();
        }
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        // setOnce refuses and cancels a second subscription without storing it, so onStart runs at
        // most once.
        if (EndConsumerHelper.setOnce(this.subscription, subscription, getClass())) {
            // forward any amount requested before the subscription arrived
            long pending = requested.getAndSet(0L);
            if (pending != 0L) {
                subscription.request(pending);
            }
            onStart();
        }

    }

    protected void onStart() {
        request(Long.MAX_VALUE);
    }

    /**
     * Forwards straight upstream once subscribed; before that, adds n to requested for onSubscribe
     * to pass on.
     */
    protected final void request(long n) {
        SubscriptionHelper.deferredRequest(subscription, requested, n);
    }
}
