/*
 * Tells DiffUtil how to match connection rows: user rows by user id, and every other row by
 * equality.
 */
package connections

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are data classes: the same user is the same row, and any other row is the same when it is
 * equal.
 */
class ConnectionItemDiff : DiffUtil.ItemCallback<Visitable>() {
    override fun areItemsTheSame(oldItem: Visitable, newItem: Visitable): Boolean =
        if (oldItem is UserVisitable && newItem is UserVisitable) {
            // Matching by id lets a user row whose data changed be updated in place instead of
            // removed and reinserted.
            oldItem.item.user.id == newItem.item.user.id
        } else {
            oldItem == newItem
        }

    /**
     * Relies on equals of the row classes. A user row with changed data is the same item but not
     * the same contents, so it is rebound.
     */
    override fun areContentsTheSame(oldItem: Visitable, newItem: Visitable): Boolean =
        oldItem == newItem
}
