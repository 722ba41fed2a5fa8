package app.cases.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.ui.PlayerView
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.Logger
import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.data.HttpHeaderProvider
import java.lang.ref.WeakReference

/**
 * Manages ExoPlayer lifecycle and attachment/detachment from PlayerView.
 */
class VideoPlayerManager private constructor(private val context: Context) {

    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null
    private var currentFile: CaseFile? = null
    private var playerViewRef: WeakReference<PlayerView>? = null
    private var isTransitioning: Boolean = false

    // HTTP header provider
    private var headerProvider: HttpHeaderProvider = AuthHeaderProvider()

    // Player event listener
    private val playerListener = PlayerEventListener()

    companion object {
        @Volatile
        private var INSTANCE: VideoPlayerManager? = null

        fun getInstance(context: Context): VideoPlayerManager {
            // Double-checked locking: the volatile read avoids the lock once the instance exists.
            return INSTANCE ?: synchronized(this) {
                // The application context is kept, so the singleton doesn't hold an activity
                // alive.
                INSTANCE ?: VideoPlayerManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Attach player to a PlayerView. If already attached to a different view, detach from that first.
     */
    private fun attachToView(view: PlayerView) {
        // Detach from old view if exists
        playerViewRef?.get()?.player = null

        // Attach to new view
        view.player = player
        view.keepScreenOn = true
        playerViewRef = WeakReference(view)

        Logger.log("VideoPlayerManager: Player attached to view")
    }

    /**
     * Create a new ExoPlayer with cache-enabled media source
     */
    private fun createPlayer(): ExoPlayer {
        // Create media source factory with simple cache manager
        val mediaSourceFactory = ExoPlayerCacheManager.createMediaSourceFactory(context, headerProvider)

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .setUsage(C.USAGE_MEDIA)
            .build()

        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build().also { exoPlayer ->
                exoPlayer.addListener(playerListener)
                // Videos loop forever until paused or released.
                exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
                // Create MediaSession
                createMediaSession(exoPlayer)
            }
    }

    /**
     * Create and configure MediaSession, releasing any previous one
     */
    private fun createMediaSession(player: ExoPlayer) {
        // Any earlier session is released so only one session exists for the current player.
        mediaSession?.release()
        mediaSession = MediaSession.Builder(context, player)
            .setId("VideoPlayerManager_${System.currentTimeMillis()}")
            .setCallback(MediaSessionCallback())
            .build()
        Logger.log("VideoPlayerManager: MediaSession created")
    }

    /**
     * Setup media item based on whether it's streaming or regular video
     */
    private fun setupMediaItem(file: CaseFile, isNewVideo: Boolean) {
        // isApplication files are treated as HLS streams and get the M3U8 MIME type set
        // explicitly; other files rely on type detection from the URI.
        val mediaItem = if (file.isApplication) {
            Logger.log("VideoPlayerManager: Setting up streaming video")
            MediaItem.Builder()
                .setUri(Uri.parse(file.sourceUrl))
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build()
        } else {
            Logger.log("VideoPlayerManager: Setting up regular video")
            MediaItem.fromUri(Uri.parse(file.sourceUrl))
        }

        player?.apply {
            setMediaItem(mediaItem)
            prepare()

            // Only autoplay for NEW videos
            if (isNewVideo) {
                Logger.log("VideoPlayerManager: New video - autoplay enabled")
                playWhenReady = true
            } else {
                Logger.log("VideoPlayerManager: Same video transition - state preserved by MediaSession")
            }
        }
    }

    /**
     * Detach player from current view safely
     */
    fun detachFromView(playerView: PlayerView) {
        // Only clears the reference when the given view is the one attached, so a stale view
        // detaching late doesn't unhook the current one.
        if (playerViewRef?.get() == playerView) {
            playerView.player = null
            playerViewRef = null
            Logger.log("VideoPlayerManager: Player detached from view")
        }
    }

    /**
     * Force reattach player to PlayerView and resume playback
     */
    fun forceReattach(playerView: PlayerView) {
        Logger.log("VideoPlayerManager: Force reattaching to PlayerView")

        player?.let { exoPlayer ->
            // Get current state before detaching
            val currentPosition = exoPlayer.currentPosition
            val wasPlaying = exoPlayer.playWhenReady

            // Stop player first to clear surface state
            exoPlayer.stop()

            // Detach and wait for surface to clear
            playerView.player = null

            // Small delay to let surface clear
            Thread.sleep(50)

            // Reattach
            playerView.player = exoPlayer
            playerView.keepScreenOn = true
            exoPlayer.prepare()

            // Force a seek to prepare surface, then restore position
            if (!exoPlayer.isPlaying && !wasPlaying) {
                // If paused, just restore the position
                exoPlayer.seekTo(currentPosition)
            } else {
                // If playing, quick seek to trigger surface draw
                exoPlayer.seekTo(currentPosition + 1)  // Seek 1ms forward
                exoPlayer.seekTo(currentPosition)      // Then back to original
            }

            exoPlayer.playWhenReady = wasPlaying

            playerViewRef = WeakReference(playerView)
            Logger.log("VideoPlayerManager: Force reattach complete - position: $currentPosition, playing: $wasPlaying")
        }
    }
    fun getMediaSession(): MediaSession? {
        return mediaSession
    }
    /**
     * Play the current video
     */
    fun play() {
        player?.play()
    }

    /**
     * Pause the current video
     */
    fun pause() {
        player?.pause()
    }

    /**
     * Stop playing before the video moves to another screen or its view goes away; the player keeps
     * its media and position, so the next view resumes where this one stopped.
     */
    fun stopPlayback() {
        pause()
    }

    /**
     * Get the current ExoPlayer instance
     */
    fun getPlayer(): ExoPlayer? {
        return player
    }

    /**
     * Prepare and attach player to PlayerView synchronously.
     *
     * Reuses the existing player for the same video; a different video releases it and a new player is created.
     * Videos are compared by id only.
     */
    fun preparePlayer(caseFile: CaseFile, playerView: PlayerView, updatePreview: Boolean = false): ExoPlayer {
        Logger.log("VideoPlayerManager: preparePlayer called for ${caseFile.id}")

        // Detect if this is a new video (used for autoplay decision)
        val isNewVideo = currentFile?.id != caseFile.id

        // Check if we can reuse existing player for the SAME video
        if (!updatePreview && player != null) {
            val isSameFile = currentFile?.id == caseFile.id

            if (isSameFile) {
                Logger.log("VideoPlayerManager: Reusing existing player for same video")
                // Use switchView to properly handle view switching instead of manual detach/attach
                switchView(playerView)
                return player!!
            }
        }

        // Another id means the old player and session are dropped; the same id with updatePreview
        // keeps the existing player and skips media setup.
        if (currentFile != null && currentFile?.id != caseFile.id) {
            Logger.log("VideoPlayerManager: Different video, releasing previous player")
            release()
        }

        // Create new player only if we don't have one
        if (player == null) {
            Logger.log("VideoPlayerManager: Creating new ExoPlayer")
            player = createPlayer()
            currentFile = caseFile
            setupMediaItem(caseFile, isNewVideo)
        }

        attachToView(playerView)

        return player!!
    }

    /**
     * Switch player to a different PlayerView without recreating player or MediaSession.
     *
     * @param newPlayerView The new PlayerView to attach the player to
     */
    fun switchView(newPlayerView: PlayerView) {
        val oldView = playerViewRef?.get()

        // Already using this view - no work needed
        if (oldView == newPlayerView) {
            Logger.log("VideoPlayerManager: Same view, no switch needed")
            return
        }

        player?.let { exoPlayer ->
            if (oldView != null) {
                // We have an old view - use Media3's built-in switchTargetView API
                Logger.log("VideoPlayerManager: Switching from old view to new view")
                // switchTargetView moves the surface across without a blank frame between the two
                // views.
                PlayerView.switchTargetView(exoPlayer, oldView, newPlayerView)
            } else {
                // No old view (player was detached) - just attach to new view
                Logger.log("VideoPlayerManager: Attaching to new view (no old view)")
                attachToView(newPlayerView)
            }

            // Update reference to new view
            playerViewRef = WeakReference(newPlayerView)
        }
    }

    /**
     * Release player and MediaSession resources
     */
    fun release() {
        // The session is released before the player it wraps.
        mediaSession?.release()
        mediaSession = null

        player?.let {
            it.removeListener(playerListener)
            it.release()
        }

        player = null
        playerViewRef = null
        currentFile = null
        Logger.log("VideoPlayerManager: Player and MediaSession released")
    }

    /**
     * Log that playback state is managed by the MediaSession
     */
    fun logSessionManagedState() {
        Logger.log("VideoPlayerManager: State managed by MediaSession")
    }

    /**
     * Log PiP mode changes while a MediaSession exists
     */
    fun onPipModeChanged(inPipMode: Boolean) {
        if (mediaSession != null) {
            Logger.log("VideoPlayerManager: PiP mode = $inPipMode")
        }
    }

    /**
     * Set the transitioning state
     */
    fun setTransitioning(transitioning: Boolean) {
        isTransitioning = transitioning
        Logger.log("VideoPlayerManager: Transition state = $transitioning")
    }


    /**
     * MediaSession callback accepting connections and custom commands
     */
    private class MediaSessionCallback : MediaSession.Callback {
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .build()
        }

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
        }
    }

    /**
     * HTTP header provider for authentication
     */
    private class AuthHeaderProvider : HttpHeaderProvider {
        override fun getHeaders(): Map<String, String> {
            val token = OAuthToken.getToken()
            return mapOf(
                "Authorization" to "${token.tokenType} ${token.accessToken}"
            )
        }
    }

    /**
     * Player event listener for debugging
     */
    private class PlayerEventListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val stateString = when (playbackState) {
                Player.STATE_BUFFERING -> "Buffering"
                Player.STATE_READY -> "Ready"
                Player.STATE_ENDED -> "Playback ended"
                else -> return
            }
            Logger.log("VideoPlayerManager: $stateString")
        }

        override fun onPlayerError(error: PlaybackException) {
            Logger.log("VideoPlayerManager: Player error - ${error.message}")
            error.printStackTrace()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            Logger.log("VideoPlayerManager: isPlaying = $isPlaying")
        }
    }
}
