/*
 * Base Flowable subscriber that keeps one upstream Subscription and cancels it on dispose. By
 * default it requests every item once subscribed, with no deferred-request bookkeeping.
 */
package rx.subscriber;

import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import io.reactivex.disposables.Disposable;

public abstract class SubscriptionHolder<T> implements FlowableSubscriber<T>, Disposable {
    final AtomicReference<Subscription> subscription = new AtomicReference<>();

    @Override
    public final void dispose() {
        SubscriptionHelper.cancel(subscription);
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        if (EndConsumerHelper.setOnce(this.subscription, subscription, getClass())) {
            onStart();
        }

    }

    protected void onStart() {
        // Called only after setOnce has stored the subscription, so get does not return null here.
        subscription.get().request(Long.MAX_VALUE);
    }
}
