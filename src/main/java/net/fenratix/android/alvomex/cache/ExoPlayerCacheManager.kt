/*
 * Keeps one process-wide media3 SimpleCache with least-recently-used eviction, and builds data
 * source and media source factories that read through it. initialize must run first; until it
 * does, or after release, both factory methods throw. A second initialize does nothing while a
 * cache exists, and release frees the cache so a later initialize can build a fresh one. Bytes the
 * cache lacks are fetched through an authenticating factory built from the given header provider.
 */
package net.fenratix.android.alvomex.cache

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import net.fenratix.android.alvomex.data.HttpHeaderProvider
import net.fenratix.android.alvomex.util.createAuthenticatingDataSourceFactory
import java.io.File

object ExoPlayerCacheManager {

    private const val CACHE_DIR_NAME = "media_cache"
    /**
     * 100 MiB (104,857,600 bytes); once the cached total goes over this, the evictor drops the
     * least recently used spans.
     */
    private const val CACHE_SIZE = 100L * 1024 * 1024 

    private var cache: SimpleCache? = null
    private var databaseProvider: StandaloneDatabaseProvider? = null

    @Synchronized
    fun initialize(context: Context) {
        // SimpleCache locks its folder, so a second instance on the same directory would fail;
        // returning early keeps a single instance.
        if (cache != null) {
            return
        }

        val cacheDir = File(context.cacheDir, CACHE_DIR_NAME)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        databaseProvider = StandaloneDatabaseProvider(context)

        val evictor = LeastRecentlyUsedCacheEvictor(CACHE_SIZE)

        cache = SimpleCache(cacheDir, evictor, databaseProvider!!)
    }

    fun createMediaSourceFactory(
        context: Context,
        headerProvider: HttpHeaderProvider
    ): MediaSource.Factory {
        val cacheDataSourceFactory = createCacheDataSourceFactory(context, headerProvider)
        return DefaultMediaSourceFactory(context)
            .setDataSourceFactory(cacheDataSourceFactory)
    }


    fun createCacheDataSourceFactory(
        context: Context,
        headerProvider: HttpHeaderProvider
    ): CacheDataSource.Factory {
        // Throws IllegalArgumentException, not IllegalStateException, when initialize has not run
        // or release has cleared the cache.
        val currentCache = cache ?: throw IllegalArgumentException("Cache not initialized. Call initialize() first.")

        val upstreamDataSourceFactory = DefaultDataSource.Factory(
            context,
            createAuthenticatingDataSourceFactory(headerProvider)
        )

        return CacheDataSource.Factory()
            .setCache(currentCache)
            .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    @Synchronized
    fun release() {
        // Releases the cache before clearing the reference, which frees the folder lock so a later
        // initialize can reopen it.
        cache?.release()
        cache = null
        databaseProvider = null
    }

    @Synchronized
    fun getCache(): SimpleCache? = cache
}
