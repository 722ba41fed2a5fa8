/*
 * Carries optional source and trigger strings, both defaulting to null in the constructor.
 */
package net.fenratix.android.chat.model

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Event(
    val source: String? = null,
    val trigger: String? = null
)
