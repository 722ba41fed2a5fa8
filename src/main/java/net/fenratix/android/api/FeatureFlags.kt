/*
 * Carries three optional boolean switches that Gson fills from the named JSON keys and that
 * Android can pass between components as a Parcelable. writeToParcel and
 * FeatureFlagsCreator.createFromParcel must handle the flags in the same order: chat, registration
 * flow, then marketing opt-in. The parcel holds only ints with no names, so any change in that
 * order on one side misreads every later flag. Equality and hashing keep a missing flag distinct
 * from false.
 */
package net.fenratix.android.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class FeatureFlags (
  val chat: Boolean? = null,
  @SerializedName("registration_flow_android")
  val registrationFlow: Boolean? = null,
  @SerializedName("marketing_opt_in")
  val marketingOptIn: Boolean? = null,
): Parcelable {
    /**
     * A null flag takes one int and a set flag takes two: a presence marker, then 1 or 0. For
     * example, chat=true, registrationFlow=null and marketingOptIn=false write 1, 1, 0, 1, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            if (chat == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (chat) 1 else 0)
            }

            if (registrationFlow == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (registrationFlow) 1 else 0)
            }

            if (marketingOptIn == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (marketingOptIn) 1 else 0)
            }

        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureFlags> = FeatureFlagsCreator()

    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureFlags) return false

        if (chat != other.chat) return false
        if (registrationFlow != other.registrationFlow) return false
        return marketingOptIn == other.marketingOptIn
    }

    override fun hashCode(): Int {
        // A null flag contributes 0, and each step multiplies by 31 before adding the next flag's
        // hash.
        var result = chat?.hashCode() ?: 0
        result = 31 * result + (registrationFlow?.hashCode() ?: 0)
        result = 31 * result + (marketingOptIn?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FeatureFlags(chat=$chat, registrationFlow=$registrationFlow, marketingOptIn=$marketingOptIn)"
    }

  class FeatureFlagsCreator : Parcelable.Creator<FeatureFlags> {
        override fun createFromParcel(parcel: Parcel): FeatureFlags {
            // Each flag is written as a presence marker followed by its value
            return FeatureFlags(
                chat = parcel.takeIf { it.readInt() != 0 }?.run {
                    // The takeIf consumes the marker, and run reads the value int only when the
                    // marker was non-zero. A 0 marker therefore leaves the flag null, and the next
                    // read starts at the following flag.
                    readInt() != 0
                },
                registrationFlow = parcel.takeIf { it.readInt() != 0 }?.run {
                    readInt() != 0
                },
                marketingOptIn = parcel.takeIf { it.readInt() != 0 }?.run {
                    readInt() != 0
                }
            )
        }

        override fun newArray(size: Int): Array<FeatureFlags?> {
            return arrayOfNulls(size)
        }
    }
}
