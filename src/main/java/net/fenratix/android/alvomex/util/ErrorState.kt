package net.fenratix.android.alvomex.util

/**
 * Represents different error states that can occur during video processing
 */
sealed class ErrorState {
    /**
     * Sealed so that when expressions over ErrorState can be checked for exhaustiveness.
     */
    data class InvalidPath(val path: String) : ErrorState()
    data class MissingIntentExtra(val extraName: String) : ErrorState()
    data class ProcessingError(val message: String) : ErrorState()
    data class UnknownError(val throwable: Throwable) : ErrorState()
}
