/*
 * Extension that forwards one colour int to setTextColor, replacing any colour state list the view
 * had.
 */
package viewutils

import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Sets one text colour for every state of the view.
 */
fun TextView.applyTextColor(@ColorInt color: Int) {
    setTextColor(color)
}
