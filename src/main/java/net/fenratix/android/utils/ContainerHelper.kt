/*
 * Single entry point that hands the activity and its fragment container to
 * WindowInsetsHelper.setupEdgeToEdge; it keeps no state of its own.
 */
package net.fenratix.android.utils

import android.app.Activity
import android.view.ViewGroup

/**
 * Sets up the container the FenraTix activities show their fragments in.
 */
object ContainerHelper {

    /**
     * Lays the activity out edge to edge, with the container kept clear of the system bars.
     */
    fun setup(activity: Activity, container: ViewGroup) {
        WindowInsetsHelper.setupEdgeToEdge(activity, container)
    }
}
