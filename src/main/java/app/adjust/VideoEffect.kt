package app.adjust

/**
 * The edits chosen on the video effects screens for one video: brightness and contrast (-1..1),
 * rotation in degrees and the saved mask image, if any.
 */
data class VideoEffect(
    val brightness: Float = 0f,
    val contrast: Float = 0f,
    val rotation: Float = 0f,
    val maskPath: String? = null
)
