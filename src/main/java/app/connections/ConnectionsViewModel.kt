package app.connections

import androidx.lifecycle.c0_2
import app.network.follows.FollowRepository
import app.state.ErrorType
import app.viewmodel.StateViewModel
import connections.Visitable
import java.io.IOException
import java.net.SocketTimeoutException
import net.fenratix.android.api.User
import net.fenratix.android.api.responses.ResultPaginatedReply
import retrofit2.HttpException

open class ConnectionsViewModel : StateViewModel<ConnectionsState>(ConnectionsState()) {
    companion object {
        private fun createStateData() = c0_2<ConnectionsState>()
        private fun applySearchResults(
            items: MutableList<Visitable>,
            queryText: String,
            state: ConnectionsState
        ): ConnectionsState {
            // The state object is changed in place and returned, not copied.
            state.state = ConnectionsStatus.SHOW_SEARCH_RESULT
            state.searchResults = items
            state.queryText = queryText
            return state
        }

        private fun applyErrorState(e: Throwable, state: ConnectionsState): ConnectionsState {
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

        private fun createResultData() = c0_2<ConnectionsState>()
        /**
         * The loading flag is cleared only on a loaded page; the error path never resets it.
         */
        private fun applyLoading(it: ConnectionsState): ConnectionsState {
            it.state = ConnectionsStatus.LOADING
            it.loading = true
            return it
        }

        private fun applyLoadedPage(
            data: ResultPaginatedReply<User>?,
            viewModel: ConnectionsViewModel,
            state: ConnectionsState
        ): ConnectionsState {
            state.loading = false
            state.state = ConnectionsStatus.SHOW_LIST
            // A null reply or null results leaves an empty user list.
            state.users = (data?.results ?: emptyList()).toMutableList()
            state.connectionsVisitables =
                viewModel.connectionsBuilder.buildConnectionItems(viewModel.state, data?.results)
            // Search results start as the full list, so clearing a search shows every connection.
            state.searchResults = state.connectionsVisitables
            return state
        }

    }

    private val connectionsBuilder: ConnectionListBuilder = ConnectionListBuilder()
    private val disposables = qe.a_2()
    private val stateLiveData by lazy {
        createStateData()
    }

    private val resultLiveData by lazy {
        createResultData()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.e()
    }

    open fun searchUsers(queryText: String) {
        // With no current state, an empty list is applied and the status still switches to search
        // results.
        val items = state.f()?.let {
            connectionsBuilder.buildSearchItems(state, queryText)
        } ?: mutableListOf<Visitable>()
        reduce { applySearchResults(items, queryText, it) }
    }

    open fun updateStringMap(map: HashMap<String, String>) {
        state.f()?.let {
            it.stringMap = map
        }
    }

    open fun loadFirstPage() {
        reduce {
            applyLoading(it)
        }

        // A set search term requests page 1 of matching users; otherwise page 1 of all
        // connections.
        if (state.f()?.searchTerm != null) {
            disposables.b(
                FollowRepository.searchUsers(state.f()?.searchTerm, 1)
                    .r0(me.a_2.LATEST)
                    .m(
                        object : of.a_2<ResultPaginatedReply<User>>() {
                            override fun onNext(data: ResultPaginatedReply<User>) {
                                onPageLoaded(data)

                            }

                            // Errors only set the error type; status stays LOADING.
                            override fun onError(e: Throwable) {
                                reportError(e)
                            }

                            override fun onComplete() {
                            }

                        }
                    )

            )
        } else {
            disposables.b(
                FollowRepository.getUserPage(1)
                    .r0(me.a_2.LATEST)
                    .m(
                        object : of.a_2<ResultPaginatedReply<User>>() {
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
