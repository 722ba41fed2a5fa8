package bf

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Rows fade in when added and fade out when removed; a changed row is redrawn in place instead of
 * cross-fading, so a list rebuilt with the same rows does not flicker.
 */
class FadeItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
