package app.adjust

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * Writes each reported video size into Compose state so the aspect ratio recomputes.
 */
class VideoSizeListener(private val videoSizeState: MutableState<VideoSize>) :
    Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        videoSizeState.value = videoSize
    }
}
