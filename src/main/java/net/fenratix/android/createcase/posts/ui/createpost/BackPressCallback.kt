package net.fenratix.android.createcase.posts.ui.createpost

import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback

/**
 * Callback to execute when the Fragment's parent activity back button is pressed
 */
internal class BackPressCallback(
    private val button: Button?,
    private val fragment: CreatePostFragment
) : OnBackPressedCallback(true) {
    /**
     * A visible button means there is something to discard, so the user is asked first. Otherwise,
     * or when no button was supplied, the activity finishes straight away.
     */
    override fun handleOnBackPressed() {
        if (button != null && button.visibility == View.VISIBLE) {
            fragment.showDiscardDialog()
        } else {
            fragment.activity?.finish()
        }
    }
}
