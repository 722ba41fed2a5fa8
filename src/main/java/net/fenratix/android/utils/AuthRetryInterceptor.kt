package net.fenratix.android.utils

import java.net.HttpURLConnection
import net.fenratix.android.api.BaseRepository
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds auth headers to Glide image requests.
 *
 * 1. Proceed with the authorized request.
 * 2. If 401 or 403 is returned: force a token refresh and retry exactly once.
 *
 * Only retries once to avoid infinite loops.
 */
class AuthRetryInterceptor : Interceptor {
    private val apiClient = ApiHttpClient()

    /**
     * Any exception, including one from the retry, is rethrown as a NetworkException.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val response = chain.proceed(apiClient.authorizeRequest(chain.request()))

            // The first response is closed before retrying so its connection is released. A forced
            // refresh is followed by exactly one more attempt, whose result is returned as is.
            if (response.code in listOf(HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN)) {
                response.close()
                apiClient.getAccessToken(true)
                return chain.proceed(apiClient.authorizeRequest(chain.request()))
            }
            return response
        } catch (e: Exception) {
            throw BaseRepository.NetworkException("Error in Glide interceptor", e)
        }
    }


}
