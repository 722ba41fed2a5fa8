/*
 * Holds an organisation's display theme as read from JSON through Gson, including logo and title
 * visibility, blur and darkening, and hex colour strings. Every field has a default, so Kotlin
 * also generates a no-argument constructor and fields missing from the JSON keep these defaults.
 * The class is Serializable, so it can be passed in bundles.
 */
package net.fenratix.android.orgs

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Theme(
    @SerializedName("display_logo") val displayLogo: Boolean = false,
    @SerializedName("display_title") val displayTitle: DisplayTitle = DisplayTitle.WINDOW,
    @SerializedName("display_card_title") val displayCardTitle: Boolean = false,
    @SerializedName("background_blur") val backgroundBlur: Boolean = false,
    @SerializedName("header_background_color") val backgroundColor: String = "#000000",
    @SerializedName("background_darken") val backgroundDarken: Boolean = false,
    @SerializedName("brand_color") val brandColor: String = "#021740") : Serializable {

    /**
     * Gson matches the lowercase JSON values through the annotations, and value holds the same
     * string for code that needs it.
     */
    @ProguardKeep
    enum class DisplayTitle constructor(val value: String) {
        @SerializedName("always") ALWAYS("always"),
        @SerializedName("window") WINDOW("window"),
        @SerializedName("never") NEVER("never")
    }
}
