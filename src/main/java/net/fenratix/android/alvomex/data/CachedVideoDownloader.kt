/*
 * Copies a remote video to a temp file by reading through the shared media cache. Bytes already
 * cached by playback or pre-caching are read locally, and the rest are fetched and stored in the
 * cache as they pass. On success it returns the temp path, and it returns an empty string if
 * anything inside the try fails. The data source is closed in every case. Because the factory is
 * built before the try, an uninitialized cache throws out to the caller instead of giving the
 * empty-string result.
 */
package net.fenratix.android.alvomex.data

import android.content.Context
import android.net.Uri
import androidx.media3.datasource.DataSpec
import net.fenratix.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.util.TempFileManager
import java.io.File
import java.io.FileOutputStream

class CachedVideoDownloader(
    private val context: Context,
    private val headerProvider: HttpHeaderProvider
) : VideoDownloader {

    override suspend fun downloadToTempFile(
        url: String,
        progressCallback: ((Float) -> Unit)?
    ): String = withContext(Dispatchers.IO) {
        Logger.log("CachedVideoDownloader: Starting cache-aware download from $url")

        val cacheDataSourceFactory = ExoPlayerCacheManager.createCacheDataSourceFactory(
            context,
            headerProvider
        )

        val dataSource = cacheDataSourceFactory.createDataSource()
        val dataSpec = DataSpec(Uri.parse(url))

        try {
            dataSource.open(dataSpec)

            // Any unknown length (-1) or failed probe leaves the length at 0, and a length of 0
            // turns off progress reporting below.
            val contentLength = if (dataSource.uri != null) {
                try {
                    dataSource.read(ByteArray(0), 0, 0)

                    if (dataSource.uri != null) {
                        dataSpec.length.takeIf { it != -1L } ?: 0L
                    } else {
                        0L
                    }
                } catch (e: Exception) {
                    0L
                }
            } else {
                0L
            }

            Logger.log("CachedVideoDownloader: Total content length: $contentLength")

            val tempPath = TempFileManager.createTempVideoPath(context)
            TempFileManager.ensureTempDirectory(tempPath, context)

            val outputStream = FileOutputStream(File(tempPath))
            var totalBytesRead = 0L
            val bufferSize = 8192
            val buffer = ByteArray(bufferSize)

            outputStream.use { output ->
                while (true) {
                    val bytesRead = dataSource.read(buffer, 0, bufferSize)
                    // A read result of -1 marks the end of the input.
                    if (bytesRead == -1) break

                    output.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead

                    // Example: with a length of 1,000,000 and the first 8,192 bytes written,
                    // progress is about 0.0082.
                    if (contentLength > 0 && progressCallback != null) {
                        val progress = totalBytesRead.toFloat() / contentLength
                        progressCallback.invoke(progress)
                    }
                }
            }

            Logger.log("CachedVideoDownloader: Cache download complete to $tempPath")
            return@withContext tempPath

        } catch (e: Exception) {
            Logger.log("CachedVideoDownloader: Error during cache download: ${e.message}")
            // An empty string means failure. A partly written temp file is not deleted here.
            return@withContext ""
        } finally {
            try {
                // Errors on close are only logged, so they neither hide the returned path nor
                // cause a second failure.
                dataSource.close()
            } catch (e: Exception) {
                Logger.log("CachedVideoDownloader: Error closing data source: ${e.message}")
            }
        }
    }
}
