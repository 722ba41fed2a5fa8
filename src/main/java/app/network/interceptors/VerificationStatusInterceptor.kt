package app.network.interceptors

import net.fenratix.android.api.UserRepository
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches authenticated calls for 403 Forbidden, which the server answers while the account's
 * verification does not allow the call, and then refreshes the signed-in user so the app sees the
 * account's current verification status. The refresh runs at most once a minute, so a refresh
 * that is itself refused does not start another.
 */
class VerificationStatusInterceptor : Interceptor {
    private var lastRefresh = 0L

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 403 && shouldRefresh()) {
            UserRepository.getCurrentUser(App.getAppContext())
                .subscribe({ }, { e -> Logger.warn("Unable to refresh the user after HTTP 403", e) })
        }
        return response
    }

    @Synchronized
    private fun shouldRefresh(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastRefresh < 60_000L) return false
        lastRefresh = now
        return true
    }
}
