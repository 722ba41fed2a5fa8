/*
 * Builds one OkHttp client whose cookie jar reads and writes Android's CookieManager, so HTTP
 * calls and WebView share one cookie store. Before a call, authorizeRequest adds a bearer token
 * and user agent, but only to HTTPS requests for hosts ending in ".clinio.example". getAccessToken
 * decides whether to refresh through BaseRepository before reading OAuthToken. execute turns any
 * failure into null.
 */
package net.fenratix.android.utils

import android.net.Uri
import android.webkit.CookieManager
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.OAuthToken
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp client helper that adds authentication headers and shares cookies with WebView.
 */
class ApiHttpClient {
    /**
     * Built once per ApiHttpClient instance, so each instance has its own client, while cookies
     * still go through the shared CookieManager.
     */
    private val client = OkHttpClient().newBuilder()
        .cookieJar(WebViewCookieJar())
        .build()

    /**
     * Produces "Clinio-Android/<versionName>:<versionCode>", for example "Clinio-Android/2.1:45".
     * If the package lookup throws, the suffix becomes "versionError".
     */
    fun getUserAgent(): String {
        val ctx = App.appContext
        val pm = ctx.packageManager
        val userAgent = "Clinio-Android/" + try {
            val packageInfo = pm.getPackageInfo(ctx.packageName, 0)
            "${packageInfo.versionName}:${packageInfo.versionCode}"
        } catch (e: Exception) {
            "versionError"
        }
        return userAgent
    }
    fun authorizeRequest(request: Request): Request {
        val host = request.url.host
        // Plain HTTP requests and other hosts are returned unchanged, so the token is not sent off
        // that domain.
        if (host == null || !request.isHttps || !host.endsWith(".clinio.example")) {
            return request
        }
        // Passing false reuses the stored token and refreshes only when it is no longer valid.
        val token = getAccessToken(false)

        return request.newBuilder()
            .header("Authorization", "Bearer $token")
            .header("User-Agent", getUserAgent())
            .build()
    }

    /**
     * Any exception from the call becomes null, so callers cannot tell a network error from other
     * failures. A non-null Response must be closed by the caller.
     */
    fun execute(updatedRequest: Request): Response? {
        return try {
            client.newCall(updatedRequest).execute()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Passing true forces a refresh. Otherwise a refresh happens only when the stored token is
     * invalid. Any exception, from the refresh or the read, yields null.
     */
    fun getAccessToken(newToken: Boolean): String? {
        return try {
            if (newToken) {
                BaseRepository.refreshToken()
                OAuthToken.getToken().accessToken
            } else if (!OAuthToken.getToken().isValid) {
                BaseRepository.refreshToken()
                OAuthToken.getToken().accessToken
            } else {
                OAuthToken.getToken().accessToken
            }
        } catch (e: Exception) {
            null
        }
    }

    fun toRequest(uri: Uri): Request {
        return Request.Builder().url(uri.toString()).build()
    }


    /**
     * Cookie jar that forwards to Android's CookieManager (singleton that WebView uses).
     */
    class WebViewCookieJar : CookieJar {
        private val cookieManager = CookieManager.getInstance()

        /**
         * Each cookie is stored under the full request URL in its header-string form. The flush
         * then persists the writes.
         */
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            val urlString = url.toString()
            for (cookie in cookies) {
                cookieManager.setCookie(urlString, cookie.toString())
            }
            flushCookies()
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val urlString = url.toString()
            // CookieManager returns all cookies as a single "a=1; b=2" string, or null when there
            // are none.
            val cookieString = cookieManager.getCookie(urlString)

            return if (isNotEmpty(cookieString)) {
                // Splits that string on ";" and parses each part against the URL. Parts that
                // Cookie.parse rejects are dropped by mapNotNull.
                cookieString!!.split(";").mapNotNull { cookiePart ->
                    Cookie.parse(url, cookiePart)
                }
            } else {
                emptyList()
            }
        }

        private fun flushCookies() {
            cookieManager.flush()
        }

        /**
         * Removes every cookie in the shared CookieManager, including those WebView uses. The
         * returned flag is whatever the removal callback has set at the point of return.
         */
        fun clearCookies(): Boolean {
            var success = false
            cookieManager.removeAllCookies { success = it }
            return success
        }
    }
}
