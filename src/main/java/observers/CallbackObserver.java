package observers;

import io.reactivex.observers.DisposableObserver;

/**
 * An observer that can be disposed, for subscriptions that are given up when their screen pauses.
 */
public abstract class CallbackObserver<T> extends DisposableObserver<T> {
}
