/*
 * An id and label pair; both default to empty strings when the JSON omits them.
 */
package net.fenratix.android.api.responses;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class ProfessionalIdType {
  @SerializedName("id")
  public String id = "";
  @SerializedName("label")
  public String label = "";
}
