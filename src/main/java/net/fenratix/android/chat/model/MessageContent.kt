/*
 * One message body. chat_uuid is the only argument without a default. type defaults to TEXT, uuid
 * to null and the strings to empty. Hyphenated author keys are accepted as alternates.
 */
package net.fenratix.android.chat.model

import com.google.gson.annotations.SerializedName

import java.util.UUID

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class MessageContent(
    val uuid: UUID? = null,
    val chat_uuid: UUID,
    val type: MessageContentType = MessageContentType.TEXT,
    val sent: String = "",
    @SerializedName("chat_display_name") val chatDisplayName: String? = "",
    @SerializedName( "author_display_name", alternate = ["author-display-name"]) val authorDisplayName: String? = "",
    @SerializedName( "author_id", alternate = ["author-id"]) val authorID: String? = "",
    val text: String? = ""
)
