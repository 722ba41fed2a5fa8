package net.fenratix.android.alvomex.data

/**
 * Abstraction for downloading remote videos to temporary local files.
 *
 * Implementations can provide custom authentication, caching strategies, or progress reporting.
 */
interface VideoDownloader {

    /**
     * Download a remote video to a temporary local file.
     *
     * @param url Remote video URL
     * @param progressCallback Optional callback to report download progress (0.0 to 1.0)
     * @return Absolute file path of the downloaded video
     */
    suspend fun downloadToTempFile(
        url: String,
        progressCallback: ((Float) -> Unit)? = null
    ): String

    /**
     * Checks if a URL is a remote URI and requires downloading.
     *
     * @param url Video URL to check
     * @return true if URL is HTTPS
     */
    fun isRemoteUrl(url: String): Boolean {
        // Only HTTPS counts as remote; plain http and local paths return false and are not
        // downloaded.
        return url.startsWith("https://")
    }
}
