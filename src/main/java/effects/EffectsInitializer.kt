/*
 * Opens the player cache, then passes one header provider both to the header registry and to the
 * cached downloader, so streamed and downloaded videos send the same headers.
 */
package effects

import android.content.Context
import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.data.CachedVideoDownloader
import net.fenratix.android.alvomex.data.HeaderProviderRegistry
import net.fenratix.android.alvomex.data.VideoDownloaderRegistry
import net.fenratix.android.alvomex.util.TempFileManager

/**
 * Sets up the video effects screen before it is opened: the shared video cache, the request
 * headers and the downloader used for remote videos.
 */
object EffectsInitializer {

    /**
     * Safe to call before every launch; the cache is opened only once and the registries are
     * replaced with the given configuration.
     */
    fun initialize(context: Context, config: EffectsConfig) {
        // Only the application context goes into these long-lived singletons, so they hold no
        // activity.
        val appContext = context.applicationContext
        ExoPlayerCacheManager.initialize(appContext)
        HeaderProviderRegistry.setHeaderProvider(config.headerProvider)
        VideoDownloaderRegistry.setVideoDownloader(CachedVideoDownloader(appContext, config.headerProvider))
        // Temp videos left behind by an earlier session are removed.
        TempFileManager.cleanupOldTempFiles(appContext)
    }
}
