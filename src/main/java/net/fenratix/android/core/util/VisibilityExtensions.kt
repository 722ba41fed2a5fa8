/*
 * Helpers that set a view's visibility from a condition and check a TextView for cut-off text.
 */
package net.fenratix.android.core.util

import android.view.View
import android.widget.TextView

/**
 * Shows the view when the condition holds, otherwise removes it from the layout (GONE).
 */
inline fun View.visibleIf(condition: () -> Boolean) {
    // Being inline, the condition lambda runs in place with no function object created.
    visibility = if (condition()) View.VISIBLE else View.GONE
}

/**
 * Removes the view from the layout (GONE) when the condition holds, otherwise shows it.
 */
inline fun View.notVisibleIf(condition: () -> Boolean) {
    visibility = if (condition()) View.GONE else View.VISIBLE
}

/**
 * True when the laid-out text does not fit: it runs past maxLines or its last line is ellipsized.
 * A view that has not been laid out yet reports false.
 */
fun TextView.isTruncated(): Boolean {
    val textLayout = layout ?: return false
    val lines = textLayout.lineCount
    if (lines == 0) {
        return false
    }
    // e.g. maxLines 2 with 3 laid-out lines is truncated; with 2 lines the result depends on
    // whether the last one ends in an ellipsis.
    return lines > maxLines || textLayout.getEllipsisCount(lines - 1) > 0
}
