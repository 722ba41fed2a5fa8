package net.fenratix.android.api.responses

/**
 * Has no subclasses in this file, so nothing here can yet match on it.
 */
sealed class ApiResult<T>
