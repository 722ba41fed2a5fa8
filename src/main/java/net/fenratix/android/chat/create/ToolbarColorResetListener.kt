/*
 * When the toolbar's closing circular reveal ends, this animator listener resets the toolbar
 * background to the primary colour, undoing the white set by animateSearchToolbar.
 */
package net.fenratix.android.chat.create

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import net.fenratix.android.R

class ToolbarColorResetListener(
        private val toolbar: Toolbar,
        private val activity: CreateChatActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.fenratix_color_primary))
    }
}
