/*
 * Subclasses override onSuccess rather than onNext; completion does nothing and errors go to the
 * logger. The no-argument constructor leaves presenter null, so code that reads it must allow for
 * that.
 */
package observers;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.utils.Logger;

import presenter.BasePresenter;

/**
 * An observer whose callers only handle a successful value: each value is passed to onSuccess,
 * and a failure is logged. The presenter it is made for is kept so the subscription belongs to
 * that presenter's screen.
 */
public class BaseObserver<T> extends DisposableObserver<T> {

    protected final BasePresenter<?, ?> presenter;

    public BaseObserver() {
        this(null);
    }

    public BaseObserver(BasePresenter<?, ?> presenter) {
        this.presenter = presenter;
    }

    public void onSuccess(T value) {
    }

    @Override
    public void onNext(T value) {
        onSuccess(value);
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("Request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
