/*
 * Stops the window from fitting itself to the system bars, then gives that space back as padding
 * through an insets listener. Both setupEdgeToEdge overloads end in applySystemBarPadding. The
 * second overload also sets the bar colours and icon contrast, and pads the window's
 * android.R.id.content view.
 */
package net.fenratix.android.utils

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Edge-to-edge drawing: the window draws behind the system bars and the content is padded by the
 * bars' insets, so nothing important sits under them.
 */
object WindowInsetsHelper {

    /**
     * Draws the activity edge to edge and pads [contentView] by the system bars' insets.
     */
    fun setupEdgeToEdge(activity: Activity, contentView: View) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        applySystemBarPadding(contentView)
    }

    /**
     * Draws the activity edge to edge with the given bar colours (null keeps the current one) and
     * light or dark bar icons, and pads the window's content by the system bars' insets.
     */
    @Suppress("DEPRECATION")
    fun setupEdgeToEdge(
        activity: Activity,
        statusBarColor: Int?,
        navigationBarColor: Int?,
        lightStatusBar: Boolean,
        lightNavigationBar: Boolean
    ) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        statusBarColor?.let { window.statusBarColor = it }
        navigationBarColor?.let { window.navigationBarColor = it }
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // true asks for dark icons, suited to light bar backgrounds.
        controller.isAppearanceLightStatusBars = lightStatusBar
        controller.isAppearanceLightNavigationBars = lightNavigationBar
        activity.findViewById<View>(android.R.id.content)?.let { applySystemBarPadding(it) }
    }

    /**
     * Pads the view by the system bars' insets, on top of the padding it has from its layout.
     */
    fun applySystemBarPadding(view: View) {
        // Layout padding is captured once, before any insets arrive, so every inset pass sets base
        // plus bars instead of adding up. Top padding 16 and a 24 px status bar give 40 each time.
        // Call this once per view, since a later call would capture the already padded values.
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Asks for a fresh inset pass so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(view)
    }
}
