package app.streams;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscriber for one paged stream of replies. It is a Disposable, so a presenter can keep it in
 * its subscriptions and drop it again once the page arrived.
 *
 * @param <T> the reply type
 */
public abstract class StreamObserver<T> extends DisposableSubscriber<T> {
}
