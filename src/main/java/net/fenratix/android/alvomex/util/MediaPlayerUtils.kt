/*
 * Builds a Media3 HTTP data source factory whose requests carry, by default, the headers the given
 * provider returns.
 */
package net.fenratix.android.alvomex.util

import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import net.fenratix.android.alvomex.data.HttpHeaderProvider

/**
 * Creates a DefaultHttpDataSource.Factory with authentication headers
 */
@UnstableApi
fun createAuthenticatingDataSourceFactory(headerProvider: HttpHeaderProvider): DefaultHttpDataSource.Factory {
    // Headers are read once here, so later provider changes never reach this factory.
    val headers = headerProvider.getHeaders()
    return DefaultHttpDataSource.Factory().apply {
        setDefaultRequestProperties(headers)
    }
}
