/*
 * Carries a card header's optional text and style, read from JSON keys "text" and "style".
 */
package net.fenratix.android.feed.models

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class CardHeader(
        @SerializedName("text") val text: String? = null,
        @SerializedName("style") val style: CardStyle? = null
)
