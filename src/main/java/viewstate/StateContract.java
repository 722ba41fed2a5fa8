/*
 * A presenter receives its StateStore and a completion source through bind, and loadData asks it
 * to fetch its data.
 */
package viewstate;

import io.reactivex.CompletableSource;

/**
 * A presenter that drives the state held by a {@link StateStore}. The scope ends the presenter's
 * subscriptions, usually with the lifecycle of the screen.
 */
public interface StateContract<S, VM extends StateStore<S>> {

    void bind(VM viewModel, CompletableSource scope);

    void loadData();
}
