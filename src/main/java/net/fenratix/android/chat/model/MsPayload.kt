/*
 * Bundles message content with its Encryption and user_agent string; event defaults to null.
 */
package net.fenratix.android.chat.model

import com.google.gson.annotations.SerializedName

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class MsPayload(
    val content: MessageContent,
    val encryption: Encryption,
    @SerializedName("user_agent") val userAgent: String,
    val event: Event ?=null
)
