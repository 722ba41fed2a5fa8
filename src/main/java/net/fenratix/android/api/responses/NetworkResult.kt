package net.fenratix.android.api.responses

/**
 * The message is non-null, so every status, success included, needs some text.
 */
data class NetworkResult(val result: ResultStatus, val message: String, val response: Any?) {

    enum class ResultStatus {
        SUCCESS, ERROR, NO_INTERNET, RESET
    }
}
