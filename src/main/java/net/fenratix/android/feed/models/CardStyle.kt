/*
 * Holds a card's background and foreground colours as strings from JSON keys "bg" and "fg".
 */
package net.fenratix.android.feed.models

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class CardStyle(
    @SerializedName("bg") val backgroundColor: String?  = null,
    @SerializedName("fg") val foregroundColor: String?  = null
)
