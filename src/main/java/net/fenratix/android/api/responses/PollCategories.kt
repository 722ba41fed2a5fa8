/*
 * Gson-mapped poll settings; when the key is absent, defaultDuration stays "P7D", an ISO-8601
 * seven-day duration.
 */
package net.fenratix.android.api.responses

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PollCategories(
    @SerializedName("default_duration")
    var defaultDuration: String = "P7D",
    @SerializedName("duration_presets")
    var durationPresets: List<PollDurationPreset>? = null,
)
