/*
 * Describes one media item of a case, whose derived getters choose which title, path or URL to
 * show, preview or play.
 */
package app.media

/**
 * Unless passed, isMovie is true for any mimeType without "image" (for example "video/mp4"), and
 * isLocal is true for any non-empty localFilePath.
 */
data class CaseFileWrapper(
    val id: String,
    val title: String,
    val mimeType: String,
    val localFilePath: String?,
    val thumbnailUrl: String? = null,
    val sourceUrl: String?,
    val width: Int,
    val height: Int,
    val position: Int,
    val isDeleted: Boolean = false,
    val isMovie: Boolean = !mimeType.contains("image"),
    val isLocal: Boolean = !localFilePath.isNullOrEmpty(),
    val brightness: Float? = null,
    val contrast: Float? = null,
    val rotation: Int = 0,
) {
    val isEditable: Boolean
        get() = isMovie && isLocal && !isDeleted

    val previewUrl: String
        get() = when {
            !thumbnailUrl.isNullOrEmpty() -> thumbnailUrl
            !sourceUrl.isNullOrEmpty() -> sourceUrl
            !localFilePath.isNullOrEmpty() -> "file://$localFilePath"
            else -> ""
        }

    val displayTitle: String
        get() = when {
            title.isNotBlank() -> title
            // A blank title with path "/media/clip.mp4" gives "clip".
            !localFilePath.isNullOrEmpty() -> localFilePath.substringAfterLast("/").substringBeforeLast(".")
            else -> "Media $position"
        }

    /**
     * Playback tries the local copy before the remote source, the reverse of previewUrl.
     */
    val playbackUrl: String
        get() = when {
            !localFilePath.isNullOrEmpty() -> "file://$localFilePath"
            !sourceUrl.isNullOrEmpty() -> sourceUrl
            else -> ""
        }

    val anyUrl: String
        get() = when {
            !localFilePath.isNullOrEmpty() -> localFilePath
            !sourceUrl.isNullOrEmpty() -> sourceUrl
            else -> ""
        }
}
