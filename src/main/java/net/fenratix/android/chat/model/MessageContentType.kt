/*
 * Gson reads the JSON string "text" as TEXT; any other string matches no constant here.
 */
package net.fenratix.android.chat.model

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

/**
 * The kind of a chat message.
 */
@ProguardKeep
enum class MessageContentType {
    @SerializedName("text")
    TEXT
}
