/*
 * ViewModel base that gathers Rx subscriptions in one CompositeDisposable and disposes all of them
 * when the ViewModel is cleared.
 */
package app.base;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseViewModel extends ViewModel {
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCleared() {
        subscriptions.dispose();
        super.onCleared();
    }

    public final CompositeDisposable getSubscriptions() {
        return subscriptions;
    }
}
