/*
 * Carries an alert's priority, text and url, each with a default when not supplied.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Alerts (
    val priority: PostAlertPriority = PostAlertPriority.HIGH,
    val text: String = "Unexpected Error",
    val url: String = "Unexpected Error" )
