/*
 * Holds a failed sign-up reply whose field names serve as the JSON keys, including
 * already_registered_via; only error is readable outside. error and already_registered_via are
 * lateinit, so getError, equals, hashCode and toString throw if the reply omitted them.
 */
package net.fenratix.android.api.responses

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class SignUpError {
    private var success: Boolean = false
    private lateinit var error: String
    private lateinit var already_registered_via: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignUpError) return false

        if (success != other.success) return false
        if (error != other.error) return false
        return already_registered_via == other.already_registered_via
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        result = 31 * result + error.hashCode()
        result = 31 * result + already_registered_via.hashCode()
        return result
    }

    override fun toString(): String {
        return "SignUpError(success=$success, error=$error, already_registered_via=$already_registered_via)"
    }

    fun getError(): String {
        return error
    }
}
