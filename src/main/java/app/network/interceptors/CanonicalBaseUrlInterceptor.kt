package app.network.interceptors

import net.fenratix.android.api.BaseRepository
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Points requests made against the default API host at the API root currently in use
 * (BaseRepository.baseUrl), so a changed root applies to the Retrofit services built at startup.
 */
class CanonicalBaseUrlInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val defaultUrl = BaseRepository.getDefaultBaseUrl().toHttpUrl()
        val currentUrl = BaseRepository.getBaseUrl().toHttpUrl()
        val url = request.url
        if (defaultUrl == currentUrl || url.host != defaultUrl.host || url.port != defaultUrl.port) {
            return chain.proceed(request)
        }
        // The path below the default root is kept and put below the current root.
        val relative = url.encodedPath.removePrefix(defaultUrl.encodedPath.removeSuffix("/"))
        val canonical = url.newBuilder()
            .scheme(currentUrl.scheme)
            .host(currentUrl.host)
            .port(currentUrl.port)
            .encodedPath(currentUrl.encodedPath.removeSuffix("/") + relative)
            .build()
        return chain.proceed(request.newBuilder().url(canonical).build())
    }
}
