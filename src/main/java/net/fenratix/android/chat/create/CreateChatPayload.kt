/*
 * Wraps the participant array with equals and hashCode based on the array's contents, because the
 * data class defaults would compare the array by identity.
 */
package net.fenratix.android.chat.create

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class CreateChatPayload(
    private val participants: Array<String>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CreateChatPayload

        if (!participants.contentEquals(other.participants)) return false

        return true
    }

    override fun hashCode(): Int {
        return participants.contentHashCode()
    }
}
