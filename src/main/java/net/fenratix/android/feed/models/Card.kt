/*
 * Wraps an optional card header read from the JSON key "header".
 */
package net.fenratix.android.feed.models

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Card(
    @SerializedName("header") val header: CardHeader? = null
)
