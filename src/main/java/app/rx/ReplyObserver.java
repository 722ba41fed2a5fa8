package app.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;

/**
 * An abstract {@link Observer} that manages an internal {@link Disposable} resource and
 * provides a means of unsubscription.
 *
 * @param <T> the received value type (<b>ignored</b>)
 */
public abstract class ReplyObserver<T> implements Observer<T>, Disposable {

    /**
     * Holds the one upstream Disposable, and dispose() acts on it.
     */
    final AtomicReference<Disposable> resource = new AtomicReference<>();

    @Override
    public final void dispose() {
        DisposableHelper.dispose(resource);
    }

    @Override
    public final boolean isDisposed() {
        return resource.get() == DisposableHelper.DISPOSED;
    }
    /**
     * Final so that subclasses cannot skip the set-once check; they override onResourceSet
     * instead.
     */
    @Override
    public final void onSubscribe(Disposable d) {
        // onResourceSet runs only when setOnce returns true, so a rejected second Disposable never
        // triggers it.
        if (EndConsumerHelper.setOnce(resource, d, getClass())) {
            onResourceSet();
        }
    }
    /**
     * Called once the single upstream {@link Disposable} is set via {@link #onSubscribe(Disposable)}.
     */
    protected void onResourceSet() {
    }
}
