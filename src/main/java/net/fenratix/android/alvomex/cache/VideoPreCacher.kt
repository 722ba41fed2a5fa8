/*
 * Fills the shared media cache ahead of playback, working on the IO dispatcher. preCacheVideos
 * picks eligible movies and caches them one after another through preCacheVideo. preCacheVideo
 * writes a whole resource through a CacheDataSource from ExoPlayerCacheManager, so initialize must
 * have run first. Failures are logged and swallowed, so one bad URL does not stop the rest.
 */
package net.fenratix.android.alvomex.cache

import android.content.Context
import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheWriter
import app.media.CaseFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenratix.android.alvomex.data.HttpHeaderProvider
import net.fenratix.android.alvomex.util.logError
import java.io.IOException

object VideoPreCacher {

    private const val TAG = "VideoPreCacher"

    suspend fun preCacheVideo(
        context: Context,
        videoUrl: String,
        headerProvider: HttpHeaderProvider
    ) = withContext(Dispatchers.IO) {
        try {
            val dataSpec = DataSpec.Builder()
                .setUri(Uri.parse(videoUrl))
                .build()

            val cacheDataSourceFactory = ExoPlayerCacheManager.createCacheDataSourceFactory(
                context,
                headerProvider
            )

            // The DataSpec has no length, so the whole resource is written. The null buffer lets
            // CacheWriter allocate its own, and the null listener means no progress is reported.
            val cacheWriter = CacheWriter(
                cacheDataSourceFactory.createDataSource(),
                dataSpec,
                null,
                null
            )

            // Blocks until the resource is fully cached, skipping ranges that are already stored.
            cacheWriter.cache()

        } catch (e: IOException) {
            logError(TAG, "Failed to pre-cache video: $videoUrl", e)
        } catch (e: Exception) {
            // Also catches the IllegalArgumentException from an uninitialized cache, so
            // pre-caching quietly does nothing in that case.
            logError(TAG, "Unexpected error pre-caching video: $videoUrl", e)
        }
    }

    suspend fun preCacheVideos(
        context: Context,
        caseFiles: List<CaseFileWrapper>,
        headerProvider: HttpHeaderProvider,
        maxVideos: Int = 3
    ) = withContext(Dispatchers.IO) {

        caseFiles
            .filter { it.isMovie && !it.isDeleted }
            .take(maxVideos)
            .forEach { caseFile ->
                val videoUrl = caseFile.anyUrl
                if (videoUrl.isNotEmpty() && videoUrl.startsWith("https://")) {
                    preCacheVideo(context, videoUrl, headerProvider)
                }
            }
    }
}
