/*
 * Keeps a state store and a lifetime scope that are set from outside. State updates are applied as
 * functions of the current state read from the store.
 */
package presenter

import io.reactivex.CompletableSource
import viewstate.StateStore

/**
 * Base for presenters that publish a new state through a [StateStore]. The scope is the
 * completable that ends every subscription the presenter binds with AutoDispose.
 */
abstract class BasePresenter<S, VM : StateStore<S>> {

    private var viewModel: VM? = null
    private var scope: CompletableSource? = null

    fun setViewModel(viewModel: VM) {
        this.viewModel = viewModel
    }

    fun attachViewModel(viewModel: VM) = setViewModel(viewModel)

    /**
     * Throws until setViewModel or attachViewModel has been called.
     */
    fun getViewModel(): VM = viewModel ?: throw IllegalStateException("No view model attached")

    fun setScope(scope: CompletableSource?) {
        this.scope = scope
    }

    fun restoreState(scope: CompletableSource?) = setScope(scope)

    /**
     * Throws while no scope is set, including after setScope(null).
     */
    fun getScopeProvider(): CompletableSource = scope ?: throw IllegalStateException("No scope set")

    fun scheduler(): CompletableSource = getScopeProvider()

    /**
     * Applies [update] to the current state and emits the result as the new state.
     */
    fun updateState(update: (S) -> S) {
        val store = getViewModel()
        // When the store has no current value, the update function is not called and nothing is
        // set.
        val current = store.getState().getValue() ?: return
        store.setState(update(current))
    }

    open fun loadData() {}

    open fun refresh() = loadData()
}
