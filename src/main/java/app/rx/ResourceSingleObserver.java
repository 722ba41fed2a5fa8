/*
 * Abstract SingleObserver that holds its upstream Disposable in an atomic reference, so the
 * observer can itself be disposed.
 */
package app.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;

public abstract class ResourceSingleObserver<T> implements SingleObserver<T>, Disposable {

    final AtomicReference<Disposable> resource = new AtomicReference<>();

    @Override
    public final void dispose() {
        // Disposing before onSubscribe leaves the disposed marker, so an upstream arriving later
        // is disposed at once.
        DisposableHelper.dispose(resource);
    }
    @Override
    public final void onSubscribe(Disposable d) {
        // setOnce rejects a second Disposable, disposing it and reporting the violation, so
        // onResourceSet runs at most once.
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
