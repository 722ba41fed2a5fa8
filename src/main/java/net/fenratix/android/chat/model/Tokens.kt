/*
 * Carries three optional string-to-string maps and moves them across a Parcel by hand.
 * writeToParcel writes each map in the fixed order apns, fcm, pubnub as a presence flag, then a
 * size, then key and value string pairs. CREATOR.createFromParcel reads them back in that same
 * order, so both sides must be changed together. A null map comes back as null, and an empty map
 * comes back as an empty LinkedHashMap.
 */
package net.fenratix.android.chat.model

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Tokens(val apns: Map<String, String>?,
    val fcm: Map<String, String>?,
    val pubnub: Map<String, String>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each map is written as int 0 for null, or as int 1, then int size, then size key-value
     * string pairs; for example, apns={a=b} writes 1, 1, "a", "b".
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (apns == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(apns.size)
            for ((key, value) in apns) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }

        if (fcm == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(fcm.size)
            for ((key, value) in fcm) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }

        if (pubnub == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(pubnub.size)
            for ((key, value) in pubnub) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tokens> = object : Parcelable.Creator<Tokens> {
            override fun createFromParcel(source: Parcel): Tokens {

                val apns: MutableMap<String, String>?
                val fcm: MutableMap<String, String>?
                val pubnub: MutableMap<String, String>?

                val hasApns: Int? = source.readInt()

                // Any flag other than 0 counts as present. Fields must be read in exactly the
                // write order, or the later maps are misread.
                if (hasApns == 0) {
                    apns = null
                } else {
                    val apnsLen = source.readInt()
                    apns = LinkedHashMap(apnsLen)
                    // With apnsLen 0 the range 1..0 is empty, so the result is an empty map; a
                    // null string read here fails the !! assertion and throws.
                    for (i in 1..apnsLen) {
                        apns?.put(source.readString()!!, source.readString()!!)
                    }
                }

                val hasFcm: Int? = source.readInt()

                if (hasFcm == 0) {
                    fcm = null
                } else {
                    val fcmLen = source.readInt()
                    fcm = LinkedHashMap(fcmLen)
                    for (i in 1..fcmLen) {
                        fcm?.put(source.readString()!!, source.readString()!!)
                    }
                }

                val hasPubNub: Int? = source.readInt()

                if (hasPubNub == 0) {
                    pubnub = null
                } else {
                    val pubnubLen = source.readInt()
                    pubnub = LinkedHashMap(pubnubLen)
                    for (i in 1..pubnubLen) {
                        pubnub?.put(source.readString()!!, source.readString()!!)
                    }
                }
                return Tokens(apns, fcm, pubnub)
            }

            override fun newArray(size: Int): Array<Tokens?> = arrayOfNulls(size)
        }
    }
}
