/*
 * Flattens a MsPayload's MessageContent into one flat record paired with a time token. The
 * secondary constructor copies each content field in declaration order and scales the token.
 * SerializedName maps the snake_case JSON keys and also accepts the hyphenated author keys when
 * reading.
 */
package net.fenratix.android.chat.model

import com.google.gson.annotations.SerializedName

import java.util.UUID

import net.fenratix.android.utils.ProguardKeep

/**
 * Integer division truncates, so a token of 123456789 is stored as 12345.
 */
@ProguardKeep
data class AppPayload(
    val timeToken: Long,
    val uuid: UUID?,
    val chat_uuid: UUID,
    val type: MessageContentType,
    val sent: String,
    @SerializedName("chat_display_name") val chatDisplayName: String?,
    @SerializedName("author_display_name", alternate = ["author-display-name"]) val authorDisplayName: String?,
    @SerializedName("author_id", alternate = ["author-id"]) val authorID: String?,
    val text: String?,
) {
    /** The given time token is divided by 10000 before it is stored. */
    constructor(payload: MsPayload, timeToken: Long) : this(
        timeToken / 10000,
        payload.content.uuid,
        payload.content.chat_uuid,
        payload.content.type,
        payload.content.sent,
        payload.content.chatDisplayName,
        payload.content.authorDisplayName,
        payload.content.authorID,
        payload.content.text
    )
}
