/*
 * Passes full-screen window settings straight to WindowInsetsHelper.setupEdgeToEdge. The window
 * then draws behind the bars, and its android.R.id.content view is padded by their insets.
 */
package net.fenratix.android.utils

import android.app.Activity

/**
 * Window set-up for full-screen screens.
 */
object WindowUtils {

    /**
     * Draws the activity edge to edge; the colours (null keeps the current one) and light-icon flags
     * are those of the status bar and the navigation bar.
     */
    fun configure(
        activity: Activity,
        statusBarColor: Int?,
        navigationBarColor: Int?,
        lightStatusBar: Boolean,
        lightNavigationBar: Boolean
    ) {
        WindowInsetsHelper.setupEdgeToEdge(
            activity, statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar
        )
    }
}
