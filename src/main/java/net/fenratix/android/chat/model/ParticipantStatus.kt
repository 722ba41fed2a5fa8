/*
 * Gson reads the JSON string "active" as ACTIVE, the only status declared here.
 */
package net.fenratix.android.chat.model

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

/**
 * Whether a participant is still in a chat.
 */
@ProguardKeep
enum class ParticipantStatus {
    @SerializedName("active")
    ACTIVE
}
