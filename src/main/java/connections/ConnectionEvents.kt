package connections

/**
 * Emitted by ConnectionsAdapter.clicks() when the invite row is tapped.
 */
object InviteClickEvent

/**
 * Emitted by ConnectionsAdapter.clicks() when a user row is tapped; the position indexes the list
 * the adapter was built from.
 */
data class UserClickEvent(val adapterPosition: Int)
