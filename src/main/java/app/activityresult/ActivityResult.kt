/*
 * Carries an activity's result code and optional Intent so they can be written into a Parcel and
 * rebuilt from one. writeToParcel and the Parcel constructor share one layout: the code, then a
 * 0/1 presence flag, then the Intent only when the flag is 1.
 */
package app.activityresult

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("BanParcelableUsage")
class ActivityResult(val resultCode: Int, val data: Intent?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> = object : Parcelable.Creator<ActivityResult> {
            override fun newArray(size: Int): Array<ActivityResult?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): ActivityResult {
                return ActivityResult(parcel)
            }
        }

        /**
         * Gives names to the two standard codes. Any other value, such as 5, prints as its number,
         * "5".
         */
        fun formatResultCode(resultCode: Int): String {
            return when (resultCode) {
                Activity.RESULT_CANCELED -> "RESULT_CANCELED"
                Activity.RESULT_OK -> "RESULT_OK"
                else -> resultCode.toString()
            }
        }
    }

    /**
     * Kotlin evaluates arguments left to right, so the result code is read before the presence
     * flag, in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), if (parcel.readInt() == 0) null else Intent.CREATOR.createFromParcel(parcel))

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ActivityResult{resultCode=" + formatResultCode(
            resultCode
        ) + ", data=" + data + '}'
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resultCode)
        parcel.writeInt(if (data == null) 0 else 1)
        if (data != null) {
            data.writeToParcel(parcel, flags)
        }
    }
}
