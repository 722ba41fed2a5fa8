/*
 * Value holder that pairs a success flag with a Response and compares them field by field.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class VerificationIdResponse(
    val success: Boolean,
    val response: Response
)
