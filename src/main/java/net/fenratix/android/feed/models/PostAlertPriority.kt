/*
 * Gson maps the JSON strings high, medium and low to these constants through their SerializedName
 * values.
 */
package net.fenratix.android.feed.models

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

/**
 * How urgent a post alert is; it picks the alert's colours.
 */
@ProguardKeep
enum class PostAlertPriority {
    @SerializedName("high")
    HIGH,

    @SerializedName("medium")
    MEDIUM,

    @SerializedName("low")
    LOW
}
