/*
 * Declares the consent states a case can have, each with its wire value and display label, plus a
 * top-level lookup from the value back to the state. Gson relies on the annotations, value serves
 * code that handles the raw string, and fromString is its inverse.
 */
package net.fenratix.android.consent

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

/**
 * How patient consent was handled for a case. The value strings are the serialized names, so code
 * can compare against the raw API text and write the status into a Parcel.
 */
@ProguardKeep
enum class ConsentStatus(val value: String, private val label: String) {
    @SerializedName("none") NONE("none", "Not confirmed yet"),
    @SerializedName("not_needed") NOT_NEEDED("not_needed", "Not required"),
    @SerializedName("no_image") NO_IMAGE("no_image", "No images or videos"),
    @SerializedName("consent_on_fenratix") CONSENT_ON_FENRATIX("consent_on_fenratix", "To be signed in the app"),
    @SerializedName("obtained_in_writing") OBTAINED_IN_WRITING("obtained_in_writing", "Obtained in writing"),
    @SerializedName("obtained") OBTAINED("obtained", "Signed in the app");

    /**
     * Display text for the status, shown on the post editor and sent with analytics.
     */
    fun getLabel(): String = label
}

/**
 * Reads a status back from its value string; an unknown or empty value gives null.
 */
fun fromString(value: String): ConsentStatus? = ConsentStatus.values().firstOrNull { it.value == value }
