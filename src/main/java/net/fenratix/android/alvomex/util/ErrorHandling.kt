package net.fenratix.android.alvomex.util

import android.content.Intent
import android.util.Log

/**
 * Extension function to safely get string extra from intent with null handling
 */
fun Intent.getStringExtraSafe(name: String): String? {
    // Any exception while reading the extra is logged and turned into null, the same result as an
    // absent extra.
    return try {
        this.getStringExtra(name)
    } catch (e: Exception) {
        Log.e("ErrorHandling", "Failed to get string extra: $name", e)
        null
    }
}

/**
 * Utility function to log errors with context
 */
fun logError(tag: String, message: String, throwable: Throwable? = null) {
    // Log.e is called without a throwable when none is given, so no empty stack trace is printed.
    if (throwable != null) {
        Log.e(tag, message, throwable)
    } else {
        Log.e(tag, message)
    }
}

/**
 * Extension function to convert ErrorState to user-friendly message
 */
fun ErrorState.toUserMessage(): String {
    // The when is exhaustive over the sealed ErrorState, so adding a subclass fails compilation
    // here until a message is added.
    return when (this) {
        is ErrorState.MissingIntentExtra -> 
            "Required video information is missing. Please try recording a new video."
        is ErrorState.InvalidPath -> 
            "The video file could not be found or accessed. Please try again."
        is ErrorState.ProcessingError -> 
            convertProcessingErrorToUserMessage(message)
        is ErrorState.UnknownError -> 
            "An unexpected error occurred. Please try again."
    }
}

/**
 * The technical message is ignored; every processing error shows the same text.
 */
private fun convertProcessingErrorToUserMessage(technicalMessage: String): String {
    return "Video processing failed. Please try again."
}
