package net.fenratix.android.alvomex.data

/**
 * Holds one VideoDownloader for the whole process. The app sets it, and each call replaces the
 * previous one. Getting it before any set throws IllegalStateException, which isVideoDownloaderSet
 * lets callers avoid.
 */
object VideoDownloaderRegistry {
    private var videoDownloader: VideoDownloader? = null

    fun setVideoDownloader(downloader: VideoDownloader) {
        videoDownloader = downloader
    }

    fun getVideoDownloader(): VideoDownloader {
        return videoDownloader
            ?: throw IllegalStateException("VideoDownloader not set. Call VideoDownloaderRegistry.setVideoDownloader() from the app module.")
    }

    fun isVideoDownloaderSet(): Boolean {
        return videoDownloader != null
    }
}
