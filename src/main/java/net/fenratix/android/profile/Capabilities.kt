/*
 * Holds two chat flags and flattens them into a Parcel so they can pass between Android
 * components.
 */
package net.fenratix.android.profile

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Capabilities(
        private var chat: Boolean = false,
        private var chatWithoutConnecting: Boolean = false) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are written as the ints 1 or 0, chat first. createFromParcel reads them back in
        // that same order and treats any nonzero value as true.
        dest.writeInt(if(chat) 1 else 0)
        dest.writeInt(if(chatWithoutConnecting) 1 else 0)
    }

    class CapabilitiesCreator : Parcelable.Creator<Capabilities> {
        override fun createFromParcel(parcel: Parcel) = Capabilities(
                parcel.readInt() != 0,
                parcel.readInt() != 0)

        override fun newArray(size: Int): Array<Capabilities?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android looks up this static CREATOR field to rebuild instances from a Parcel.
         */
        @JvmField val CREATOR: Parcelable.Creator<Capabilities> = CapabilitiesCreator()
    }
}
