/*
 * Gson model that reads the JSON key "job_title" into name and "seniority" into seniority.
 */
package net.fenratix.android.launch.verification

import com.google.gson.annotations.SerializedName

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class JobTitle(
    @SerializedName("job_title")
    val name: String,
    @SerializedName(value = "seniority")
    val seniority: String
)
