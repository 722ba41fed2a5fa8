/*
 * Holds one HttpHeaderProvider for the whole process. The app sets it, and each call replaces the
 * previous one. Getting it before any set throws IllegalStateException, which isHeaderProviderSet
 * lets callers avoid.
 */
package net.fenratix.android.alvomex.data

object HeaderProviderRegistry {
    private var headerProvider: HttpHeaderProvider? = null

    fun setHeaderProvider(provider: HttpHeaderProvider) {
        headerProvider = provider
    }

    fun getHeaderProvider(): HttpHeaderProvider {
        return headerProvider
            ?: throw IllegalStateException("HttpHeaderProvider not set. Call HeaderProviderRegistry.setHeaderProvider() from the app module.")
    }

    fun isHeaderProviderSet(): Boolean {
        return headerProvider != null
    }
}
