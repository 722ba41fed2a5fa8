/*
 * Loads the first page of the user's connections from FollowRepository and turns it into list rows
 * through ConnectionListBuilder. It also filters the loaded users locally for search. Each change
 * goes through reduce, using companion helpers that mutate the given state and return that same
 * object. Request failures are mapped to an ErrorType, and the subscriptions are held in a
 * CompositeDisposable that is cleared in onCleared. updateStringMap must run before loading or
 * searching, because the builders look up their labels there.
 */
package app.connections

import androidx.lifecycle.MutableLiveData
import app.network.follows.FollowRepository
import errors.ErrorType
import app.viewmodel.StateViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.subscribers.DisposableSubscriber
import connections.Visitable
import java.io.IOException
import java.net.SocketTimeoutException
import net.fenratix.android.api.User
import net.fenratix.android.api.responses.ResultPaginatedReply
import retrofit2.HttpException

open class ConnectionsViewModel : StateViewModel<ConnectionsState>(ConnectionsState()) {
    companion object {
        private fun createStateData() = MutableLiveData<ConnectionsState>()
        private fun applySearchResults(
            items: MutableList<Visitable>,
            queryText: String,
            state: ConnectionsState
        ): ConnectionsState {
            state.state = PostsListState.SHOW_SEARCH_RESULT
            state.searchResults = items
            state.queryText = queryText
            return state
        }

        /**
         * SocketTimeoutException is an IOException, so it has to be tested first, or timeouts
         * would be reported as NETWORK. Any other throwable, including HttpException, maps to
         * UNKNOWN.
         */
        private fun applyErrorState(e: Throwable, state: ConnectionsState): ConnectionsState {
            state.loading = false
            state.setErrorType(
                when (e) {
                    is SocketTimeoutException -> ErrorType.TIMEOUT
                    is HttpException -> ErrorType.UNKNOWN
                    is IOException -> ErrorType.NETWORK
                    else -> ErrorType.UNKNOWN
                }
            )

            return state
        }

        private fun createResultData() = MutableLiveData<ConnectionsState>()
        /**
         * The loading flag is cleared on a loaded page and on the error path.
         */
        private fun applyLoading(it: ConnectionsState): ConnectionsState {
            it.state = PostsListState.LOADING
            it.loading = true
            return it
        }

        /**
         * A null reply or null results give an empty user list, so only the invite and
         * no-connections rows remain. searchResults is reset to the full list, which drops any
         * earlier filter.
         */
        private fun applyLoadedPage(
            data: ResultPaginatedReply<User>?,
            viewModel: ConnectionsViewModel,
            state: ConnectionsState
        ): ConnectionsState {
            state.loading = false
            state.state = PostsListState.SHOW_LIST
            state.users = (data?.results ?: emptyList()).toMutableList()
            state.connectionsVisitables =
                viewModel.connectionsBuilder.buildConnectionItems(viewModel.state, data?.results)
            state.searchResults = state.connectionsVisitables
            return state
        }

    }

    private val connectionsBuilder: ConnectionListBuilder = ConnectionListBuilder()
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    private val stateLiveData by lazy {
        createStateData()
    }

    private val resultLiveData by lazy {
        createResultData()
    }

    /**
     * Cancels any page request still in flight, so no callback can reduce state after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Runs only over users already loaded by loadFirstPage and makes no network call.
     */
    open fun searchUsers(queryText: String) {
        val items = state.value?.let {
            connectionsBuilder.buildSearchItems(state, queryText)
        } ?: mutableListOf<Visitable>()
        reduce { applySearchResults(items, queryText, it) }
    }

    /**
     * If state has no value yet, the map is not stored, and a later build will throw because
     * stringMap is lateinit.
     */
    open fun updateStringMap(map: HashMap<String, String>) {
        state.value?.let {
            it.stringMap = map
        }
    }

    open fun loadFirstPage() {
        reduce {
            applyLoading(it)
        }

        // A non-null searchTerm goes to the server search for page 1; otherwise the plain first
        // page is requested. LATEST keeps only the newest reply if the subscriber falls behind.
        if (state.value?.searchTerm != null) {
            disposables.add(
                FollowRepository.searchUsers(state.value?.searchTerm, 1)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeWith(
                        object : DisposableSubscriber<ResultPaginatedReply<User>>() {
                            override fun onNext(data: ResultPaginatedReply<User>) {
                                onPageLoaded(data)

                            }

                            // Errors set the error type and clear the loading flag.
                            override fun onError(e: Throwable) {
                                reportError(e)
                            }

                            override fun onComplete() {
                            }

                        }
                    )

            )
        } else {
            disposables.add(
                FollowRepository.getUserPage(1)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeWith(
                        object : DisposableSubscriber<ResultPaginatedReply<User>>() {
                            override fun onNext(data: ResultPaginatedReply<User>) {
                                onPageLoaded(data)
                            }

                            override fun onError(e: Throwable) {
                                reportError(e)
                            }

                            override fun onComplete() {

                            }

                        }
                    )
            )
        }

    }

    /**
     * Passes this ViewModel so the builder can read the state LiveData for its labels.
     */
    protected open fun onPageLoaded(data: ResultPaginatedReply<User>?) {
        reduce {
            applyLoadedPage(data, this, it)
        }
    }


    private fun reportError(e: Throwable) {
        reduce {
            applyErrorState(e, it)
        }
    }

}
