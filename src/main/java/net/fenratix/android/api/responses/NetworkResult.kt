/*
 * Runs suspend blocks on Dispatchers.IO and turns their outcome into an ApiResult; onSuccess and
 * onFailure act only on the matching subclass and return the same result, so calls chain.
 * NetworkResult is a separate record of status, message and untyped payload.
 */
package net.fenratix.android.api.responses

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

data class NetworkResult(val result: ResultStatus, val message: String, val response: Any?) {

    enum class ResultStatus {
        SUCCESS, ERROR, NO_INTERNET, RESET
    }
}

suspend fun <T> apiCall(block: suspend () -> T): ApiResult<T> {
    return withContext(Dispatchers.IO) {
        try {
            Success(block())
        } catch (e: Exception) {
            // Error here is this package's ApiResult subclass, which shadows kotlin.Error;
            // throwables that are not Exception are not caught.
            Error(e)
        }
    }
}

inline fun <T> ApiResult<T>.onFailure(action: (exception: Throwable) -> Unit): ApiResult<T> {
    if (this is Error) {
        action(this.exception)
    }
    return this
}

inline fun <T> ApiResult<T>.onSuccess(action: (value: T) -> Unit): ApiResult<T> {
    if (this is Success) {
        action(this.data)
    }
    return this
}

// Runs both calls concurrently; any exception becomes an Error result
suspend fun <T, U> zipApiCalls(
    first: suspend () -> T,
    second: suspend () -> U
): ApiResult<Pair<T, U>> = withContext(Dispatchers.IO) {
    try {
        // coroutineScope cancels the other call when one fails and rethrows that failure, which
        // the catch below turns into Error.
        coroutineScope {
            val deferredFirst = async { first() }
            val deferredSecond = async { second() }
            val firstResult = deferredFirst.await()
            val secondResult = deferredSecond.await()
            Success(Pair(firstResult, secondResult))
        }
    } catch (e: Exception) {
        Error(e)
    }
}

/**
 * Same as [apiCall].
 */
suspend fun <T> safeApiCall(block: suspend () -> T): ApiResult<T> = apiCall(block)

/**
 * The result of a sign-up or login call.
 */
typealias UserResponse = NetworkResult
