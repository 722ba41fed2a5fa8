/*
 * Builds the flat list of visitable rows for the connections screen: an invite row first, then
 * users grouped under one header per uppercased initial, or an empty-state row. Both builders read
 * their labels from the state's stringMap, so that map must be set before either runs. indexLetter
 * turns a scroll offset into a letter.
 */
package app.connections

import androidx.lifecycle.MutableLiveData
import connections.EmptyItem
import connections.EmptyVisitable
import connections.HeaderItem
import connections.HeaderVisitable
import connections.InviteItem
import connections.InviteVisitable
import connections.UserItem
import connections.UserVisitable
import connections.Visitable
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min
import net.fenratix.android.api.User

class ConnectionListBuilder {
    /**
     * Filters the state's own user list by case-insensitive substring match on the display name,
     * so users with no name never match and an empty query matches every named user. If the
     * LiveData holds no value, the result is empty, without even the invite row.
     */
    fun buildSearchItems(state: MutableLiveData<ConnectionsState>, queryText: String): MutableList<Visitable>? {
        val items = emptyList<Visitable>().toMutableList()
        state.value?.let { s ->
            items.add(InviteVisitable(InviteItem(s.stringMap.getValue("invite"))))
            if (s.users.isNotEmpty()) {
                // keep the users whose name contains the query
                val filteredUsers = s.users.filter {
                    it.getDisplayName()?.contains(queryText, true) ?: false
                }

                // show the empty view when nothing matches
                if (filteredUsers.isEmpty()) {
                    items.add(EmptyVisitable(EmptyItem(s.stringMap.getValue("no search results"))))
                }

                // Headers are searched across the whole list, so users keep their incoming order.
                // With query "an" and users Anna, Dan and Bob, the result is invite, A, Anna, D,
                // Dan.
                filteredUsers.forEach { user ->
                    val index =
                        user.getDisplayName()?.take(1)?.uppercase(Locale.getDefault()) ?: ""
                    // one header per initial letter
                    val isHeaderPresent = items.any { it is HeaderVisitable && it.item.title == index }
                    if (!isHeaderPresent) {
                        items.add(HeaderVisitable(HeaderItem(index)))
                    }

                    items.add(UserVisitable(UserItem(user)))
                }
            } else {
                items.add(EmptyVisitable(EmptyItem(s.stringMap.getValue("no connections"))))
            }
        }

        return items
    }

    /**
     * Reads the users passed in rather than state.users. A user whose display name is null gets
     * neither a header nor a row, and a null or empty list gives the no-connections row.
     */
    fun buildConnectionItems(state: MutableLiveData<ConnectionsState>, users: List<User>?): MutableList<Visitable> {
        val items = emptyList<Visitable>().toMutableList()
        state.value?.let { s ->
            items.add(InviteVisitable(InviteItem(s.stringMap.getValue("invite"))))
            if (users?.isNotEmpty() == true) {
                users.forEach { user ->
                    val index =
                        user.getDisplayName()?.take(1)?.uppercase(Locale.getDefault())
                    if (index != null) {
                        // one header per initial letter
                        val isHeaderPresent =
                            items.any { it is HeaderVisitable && it.item.title == index }
                        if (!isHeaderPresent) {
                            items.add(HeaderVisitable(HeaderItem(index)))
                        }

                        items.add(UserVisitable(UserItem(user)))
                    }
                }
            } else {
                items.add(EmptyVisitable(EmptyItem(s.stringMap.getValue("no connections"))))
            }
        }

        return items
    }

    /**
     * With itemHeight 100, position 250 gives ceil(2.5) = 3, so code 67, 'C'. Position 5000 gives
     * 114, which is clamped to 'Z'.
     */
    fun indexLetter(itemHeight: Int, position: Float): String {
        // 65 is 'A'
        val index =
            ceil(position / itemHeight) + 65 - 1
        // 0/0 yields NaN, and a negative position would fall below 'A'.
        if (index.isNaN() || position < 0) {
            return "A"
        }

        // clamp the letter to 'Z'
        return min(index, 90f).toInt().toChar().toString()
    }

}
