/*
 * Group access levels, which Gson reads from the JSON values "open", "approved" and "closed".
 */
package net.fenratix.android.orgs.models;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public enum GroupAccessType {
    @SerializedName("open")
    OPEN,
    @SerializedName("approved")
    APPROVED,
    @SerializedName("closed")
    CLOSED
}
