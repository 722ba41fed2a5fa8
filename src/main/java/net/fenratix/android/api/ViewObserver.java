/*
 * Base observer for reply streams that hands each reply to onReply and reports failures on a view
 * held by weak reference, so the subscription does not keep the view alive.
 */
package net.fenratix.android.api;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import io.reactivex.observers.DisposableObserver;

import mvp.BaseView;

import net.fenratix.android.api.responses.Reply;

import retrofit2.HttpException;

public abstract class ViewObserver<T extends Reply> extends DisposableObserver<T> {

    private boolean enabled = true;
    private WeakReference<BaseView> viewRef;

    public ViewObserver(BaseView view) {
        this.viewRef = new WeakReference<>(view);
    }

    protected abstract void onReply(T reply);

    protected void afterError(Throwable e) {}

    @Override
    public void onNext(T reply) {
        onReply(reply);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        BaseView v = viewRef.get();
        if (null != v) {
            if (enabled) {
                // HTTP errors show the server's parsed error body; timeouts are checked before
                // IOException because SocketTimeoutException is a subclass of it.
                if (e instanceof HttpException)
                    v.showError(BaseRepository.parseErrorMessage(((HttpException)e).response().errorBody()));
                else if (e instanceof SocketTimeoutException)
                    v.showTimeout();
                else if (e instanceof IOException)
                    v.showNetworkError();
                else
                    v.showError(e.getMessage());
            }
        }
        // Runs even when the view is gone.
        afterError(e);
    }
}
