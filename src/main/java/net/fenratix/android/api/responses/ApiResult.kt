package net.fenratix.android.api.responses

/**
 * The outcome of an API call made through [apiCall]: [Success] with the value or [Error] with what
 * was thrown.
 */
sealed class ApiResult<T>

data class Success<T>(val data: T) : ApiResult<T>() {
    val value: T
        get() = data
}

data class Error<T>(val exception: Throwable) : ApiResult<T>() {
    val throwable: Throwable
        get() = exception
}

typealias ApiSuccess<T> = Success<T>

typealias ApiFailure<T> = Error<T>

typealias ApiError<T> = Error<T>
