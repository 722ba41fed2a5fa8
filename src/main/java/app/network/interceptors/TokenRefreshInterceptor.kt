package app.network.interceptors

import auth.RefreshTokenService
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.utils.Logger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Signs requests with the user's access token. An expired token is refreshed first; a request the
 * server answers with 401 is retried once after a refresh. Without a refresh token (signed out) the
 * request goes out as it is.
 */
class TokenRefreshInterceptor(private val refreshTokenService: RefreshTokenService) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var token = OAuthToken.getToken()
        if (!token.isValid && !token.refreshToken.isNullOrEmpty()) {
            refresh()
            token = OAuthToken.getToken()
        }
        val response = chain.proceed(authorize(chain.request(), token.accessToken))
        if (response.code != 401 || token.refreshToken.isNullOrEmpty()) {
            return response
        }
        response.close()
        refresh()
        return chain.proceed(authorize(chain.request(), OAuthToken.getToken().accessToken))
    }

    /**
     * One refresh at a time: a request that waited here finds the token already renewed.
     */
    @Synchronized
    private fun refresh() {
        val current = OAuthToken.getToken()
        try {
            val response = refreshTokenService
                .refreshToken("refresh_token", current.refreshToken, BaseRepository.CLIENT_ID)
                .execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                OAuthToken.updateToken(body)
            } else {
                Logger.warn("Token refresh failed with HTTP " + response.code())
            }
        } catch (e: Exception) {
            Logger.warn("Token refresh failed", e)
        }
    }

    private fun authorize(request: Request, accessToken: String?): Request {
        if (accessToken.isNullOrEmpty()) return request
        return request.newBuilder().header("Authorization", "Bearer $accessToken").build()
    }
}
