/*
 * Downloads a video URL into a newly created temp file on the IO dispatcher and returns that
 * file's path. The connection is wrapped by FS before use and gets any registered provider headers
 * before connecting. It is disconnected in finally, whether the copy succeeds or throws.
 */
package net.fenratix.android.alvomex.data

import android.content.Context
import com.fullstory.FS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenratix.android.alvomex.util.TempFileManager
import net.fenratix.android.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Default implementation of VideoDownloader using HttpURLConnection.
 * Adds HTTP headers from HeaderProviderRegistry when a header provider is set.
 */
internal class DefaultVideoDownloader (private val context: Context) : VideoDownloader {
    
    /**
     * Suspends the caller while the body runs on Dispatchers.IO; exceptions from opening,
     * connecting or reading propagate to the caller.
     */
    override suspend fun downloadToTempFile(
        url: String,
        progressCallback: ((Float) -> Unit)?
    ): String = withContext(Dispatchers.IO) {
        Logger.log("DefaultVideoDownloader: Starting download from $url")
        
        val tempFilePath = TempFileManager.createTempVideoPath(context)
        TempFileManager.ensureTempDirectory(tempFilePath, context)
        
        val connection = FS.urlconnection_wrapInstance(URL(url).openConnection()) as HttpURLConnection
        
        try {
            // Add HTTP headers if a header provider is registered
            if (HeaderProviderRegistry.isHeaderProviderSet()) {
                // Headers must be set before connect(); setRequestProperty replaces any earlier
                // value for the same key.
                HeaderProviderRegistry.getHeaderProvider().getHeaders().forEach { (key, value) ->
                    connection.setRequestProperty(key, value)
                    Logger.log("DefaultVideoDownloader: Added header $key")
                }
            }
            
            connection.connect()
            // contentLength is -1 when the server sends no length, which turns off progress
            // reporting in the loop below.
            val contentLength = connection.contentLength
            
            connection.inputStream.use { input ->
                FileOutputStream(File(tempFilePath)).use { output ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    var totalBytesRead = 0L
                    
                    // read returns -1 at end of stream. Only the bytes actually filled are
                    // written, since a chunk can be shorter than 4096.
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead
                        
                        if (contentLength > 0 && progressCallback != null) {
                            // Reports the fraction received, for example 8192 of 16384 bytes gives
                            // 0.5; called once per buffer read.
                            progressCallback(totalBytesRead.toFloat() / contentLength)
                        }
                    }
                }
            }
            
            Logger.log("DefaultVideoDownloader: Download complete to $tempFilePath")
        } finally {
            connection.disconnect()
        }
        
        // Returned only after both streams are closed, so the file is fully written when the
        // caller gets the path.
        tempFilePath
    }
}
