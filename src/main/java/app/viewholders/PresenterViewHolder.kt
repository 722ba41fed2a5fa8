package app.viewholders

import android.view.View
import com.bignerdranch.expandablerecyclerview.model.Parent
import holders.BaseItemViewHolder

/**
 * Binds an expandable Parent wrapping T; the type parameter P is not used by this class.
 */
abstract class PresenterViewHolder<P, T>(view: View) : BaseItemViewHolder<Parent<T>, T>(view)
