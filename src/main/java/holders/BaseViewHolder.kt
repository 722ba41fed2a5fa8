package holders

import android.view.View
import com.bignerdranch.expandablerecyclerview.ChildViewHolder

/**
 * Base of the app's typed view holders; T is the type of item the holder shows. It is a
 * ChildViewHolder, so the same holders also serve as child rows of expandable lists.
 */
abstract class BaseViewHolder<T>(itemView: View) : ChildViewHolder<T>(itemView)
