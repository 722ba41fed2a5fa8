/*
 * Models the rows of the connections list: plain item classes hold each row's data, and Visitable
 * wrappers let one list hold every kind. A user row derives its section header from the display
 * name, so users sharing a first letter give equal headers, because data classes compare by title.
 * For example "anna" and "Alex" both give HeaderItem("A").
 */
package connections

import java.util.Locale
import net.fenratix.android.api.User

/**
 * One row of the connections list. Each kind of row wraps its own item, and the adapter picks the
 * row layout from the kind.
 */
interface Visitable

data class InviteItem(val title: String)

data class EmptyItem(val title: String)

data class HeaderItem(val title: String) {
    fun letter(): String = title
}

/**
 * Wraps one connection.
 */
data class UserItem(val user: User) {
    fun user(): User = user

    /**
     * The header this user sorts under: the upper-cased first letter of the display name, or an
     * empty title for a user without one.
     */
    fun header(): HeaderItem =
        HeaderItem(user.getDisplayName()?.take(1)?.uppercase(Locale.getDefault()) ?: "")
}

data class InviteVisitable(val item: InviteItem) : Visitable

data class EmptyVisitable(val item: EmptyItem) : Visitable

data class HeaderVisitable(val item: HeaderItem) : Visitable

data class UserVisitable(val item: UserItem) : Visitable {
    fun connection(): UserItem = item

    fun header(): HeaderItem = item.header()
}
