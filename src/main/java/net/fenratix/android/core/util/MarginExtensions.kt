/*
 * Extension for setting all four margins at once; the values are raw pixels, so dp values need
 * converting first, e.g. with toPixels.
 */
package net.fenratix.android.core.util

import android.view.View
import android.view.ViewGroup

/**
 * Sets the view's margins in pixels and asks for a new layout; a view whose layout params carry
 * no margins is left unchanged.
 */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}
