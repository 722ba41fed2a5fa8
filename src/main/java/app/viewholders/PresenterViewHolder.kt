package app.viewholders

import android.view.View
import holders.BaseItemViewHolder
import items.ExpandableItem

/**
 * Binds an ExpandableItem wrapping T; the type parameter P is not used by this class.
 */
abstract class PresenterViewHolder<P, T>(view: View) : BaseItemViewHolder<ExpandableItem<T>, T>(view)
