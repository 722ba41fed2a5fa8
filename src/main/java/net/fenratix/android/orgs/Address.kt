package net.fenratix.android.orgs

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import net.fenratix.android.utils.ProguardKeep

/**
 * Gson-mapped postal address of a group or institution. The region is the state or province, and
 * is read from either key.
 */
@ProguardKeep
data class Address(
    @SerializedName("city") val city: String? = null,
    @SerializedName(value = "state", alternate = ["region"]) val state: String? = null,
    @SerializedName("street") val street: String? = null) : Serializable {

    val region: String?
        get() = state
}
