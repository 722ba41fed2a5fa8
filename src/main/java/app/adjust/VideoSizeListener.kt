package app.adjust

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * Writes each reported non-empty video size into Compose state so the aspect ratio recomputes;
 * an unknown 0x0 size keeps the last one.
 */
class VideoSizeListener(private val videoSizeState: MutableState<VideoSize>) :
    Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (videoSize.width > 0 && videoSize.height > 0) videoSizeState.value = videoSize
    }
}
