/*
 * Mutable connections-screen state that the view model changes in place and the list builders
 * read.
 */
package app.connections

import app.state.BaseState
import connections.Visitable
import net.fenratix.android.api.User

/**
 * Only connectionsVisitables takes part in equals, hashCode and copy.
 */
data class ConnectionsState internal constructor(
    var connectionsVisitables: List<Visitable> = emptyList()
) : BaseState() {
    lateinit var stringMap: Map<String, String>
    var searchTerm: String? = null
    var users: List<User> = emptyList()
    var state: PostsListState = PostsListState.NONE
    var searchResults: List<Visitable> = emptyList()
    var queryText: String? = null
}
