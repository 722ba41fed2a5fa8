/*
 * Holds a connection reply filled reflectively from JSON, with connection_status mapped by
 * @SerializedName. Nothing here assigns the lateinit fields, so equals, hashCode, toString and
 * their getters throw UninitializedPropertyAccessException if the JSON lacked them.
 */
package net.fenratix.android.api.responses

import com.google.gson.annotations.SerializedName
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class ConnectionResponse {
    @SerializedName("connection_status")
    lateinit var connectionStatus: String
        private set
    private var success: Boolean = false
    lateinit var update: Update
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectionResponse) return false

        if (success != other.success) return false
        if (connectionStatus != other.connectionStatus) return false
        return update == other.update
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        result = 31 * result + connectionStatus.hashCode()
        result = 31 * result + update.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConnectionResponse(success=$success, connectionStatus=$connectionStatus, update=$update)"
    }

    /**
     * Converts the raw status string through ConnectionStatus.fromName on every call rather than
     * caching the result.
     */
    fun getStatus(): ConnectionStatus {
        return ConnectionStatus.fromName(connectionStatus)
    }
}
