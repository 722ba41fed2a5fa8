package app.network.interceptors

import net.fenratix.android.utils.App
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers every API request carries: the app's user agent ("FenraTix-Android/<version
 * name>:<version code>") and the JSON accept header. Headers a request already has are kept.
 */
class DefaultHeadersInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", userAgent())
        }
        if (request.header("Accept") == null) {
            builder.header("Accept", "application/json")
        }
        return chain.proceed(builder.build())
    }

    private fun userAgent(): String {
        val context = App.getAppContext()
        return "FenraTix-Android/" + try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            "${info.versionName}:${info.versionCode}"
        } catch (e: Exception) {
            "versionError"
        }
    }
}
