/*
 * Visibility and click helpers for View, each also offered as a plain function under a Java name
 * such as hideView for callers outside Kotlin.
 */
package net.fenratix.android.core.util

import android.content.Context
import android.util.TypedValue
import android.view.View

/**
 * Hidden views are GONE, so they take no layout space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Only GONE counts as hidden; an INVISIBLE view reports false.
 */
fun View.isHidden(): Boolean = visibility == View.GONE

/**
 * Plain-function forms, so they can be passed as references, e.g. `view?.let(::show)`.
 */
@JvmName("hideView")
fun hide(view: View) = view.hide()

@JvmName("showView")
fun show(view: View) = view.show()

/**
 * The clicked view is passed to the action.
 */
fun View.onClick(action: (View) -> Unit) {
    // setOnClickListener replaces any earlier click listener on the view.
    setOnClickListener { clicked -> action(clicked) }
}

@JvmName("onClickView")
fun onClick(view: View, action: (View) -> Unit) = view.onClick(action)

/**
 * Converts a dp value into pixels for the display of the given context.
 */
fun Int.toPixels(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)
