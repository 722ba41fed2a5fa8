/*
 * Turns a LinearLayout into a touch-driven A to Z index. It replaces the container's children with
 * 26 equal-height letter views and installs a touch listener. The listener maps the finger's y
 * position to a letter through ConnectionListBuilder.indexLetter. lastLetter suppresses repeat
 * reports during a drag and is cleared when the touch ends.
 */
package connections

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import app.connections.ConnectionListBuilder

/**
 * Fills the given column with the letters A to Z. Touching or dragging along the column reports
 * the letter under the finger, once per change of letter.
 */
@SuppressLint("ClickableViewAccessibility")
class AlphabeticalIndexView(
    private val container: LinearLayout,
    private val onLetterSelected: (String) -> Unit
) {
    private val builder = ConnectionListBuilder()
    private var lastLetter: String? = null

    init {
        container.orientation = LinearLayout.VERTICAL
        // Existing children are removed first, so building twice on one container does not
        // duplicate the letters.
        container.removeAllViews()
        for (letter in 'A'..'Z') {
            container.addView(TextView(container.context).apply {
                text = letter.toString()
                gravity = Gravity.CENTER
                // Height 0 with weight 1 gives each letter an equal share of the column.
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
            })
        }
        container.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    // The row height comes from integer division by 26. For example, a 520px
                    // column gives 20px per letter.
                    val itemHeight = container.height / 26
                    val letter = builder.indexLetter(itemHeight, event.y)
                    // A letter is reported only when it differs from the last one reported, so
                    // holding still or moving within a letter sends nothing.
                    if (letter != lastLetter) {
                        lastLetter = letter
                        onLetterSelected(letter)
                    }
                    true
                }
                else -> {
                    // Up, cancel and any other action reset lastLetter, so the next touch reports
                    // its letter even when it is the same one. Every event is consumed.
                    lastLetter = null
                    true
                }
            }
        }
    }
}
