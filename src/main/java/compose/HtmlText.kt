/*
 * Shows an HTML string in a centered Android TextView embedded in Compose, with the text size in
 * sp and links that respond to taps.
 */
package compose

import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

@Composable
fun HtmlText(
    text: String,
    textSize: Int =14,
    modifier: Modifier = Modifier
) {
    // The factory runs only when the TextView is created, so later text or textSize values are
    // applied to it in update.
    AndroidView(modifier = modifier,
        factory = { context ->
            TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize.toFloat())
                // FROM_HTML_MODE_LEGACY parses the markup into spanned text, and its links become
                // tappable only because the movement method is set below.
                this.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                // Gravity and the movement method are set only here, at creation, and they persist
                // because update never resets them.
                gravity = Gravity.CENTER
                movementMethod = LinkMovementMethod.getInstance()
            }
        },
        update = { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            textView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    )
}
