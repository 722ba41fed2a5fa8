/*
 * Wraps MediaPlayer so that each lifecycle callback and control call updates a tracked PlayerState
 * and reports it to one StateListener. The init block registers the player as its own prepared,
 * completion, error and video-size listener. Every state change goes through updateState, which
 * stores the state before notifying. The overridden control methods check that state to skip calls
 * the underlying player would reject, such as start before any state change or pause when nothing
 * is playing. PlaybackInfo carries the error codes or the video size that go with ERROR and
 * SET_VIDEO_SIZE.
 */
package app.cases.ui

import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnErrorListener
import android.media.MediaPlayer.OnPreparedListener
import android.media.MediaPlayer.OnVideoSizeChangedListener
import java.io.IOException

class ListenableMediaPlayer(private val listener: StateListener) : MediaPlayer(),
    OnPreparedListener, OnCompletionListener, OnErrorListener, OnVideoSizeChangedListener {

    var state = PlayerState.NONE
        private set
    init {
        setOnPreparedListener(this)
        setOnCompletionListener(this)
        setOnErrorListener(this)
        setOnVideoSizeChangedListener(this)
    }

    /**
     * Reports PREPARED without storing it, so a repeated prepare leaves the current state, for
     * example STARTED, unchanged.
     */
    private fun notifyPrepared() {
        listener.onStateChanged(PlayerState.PREPARED, null)
    }

    private fun updateState(newState: PlayerState, info: PlaybackInfo?) {
        state = newState
        listener.onStateChanged(newState, info)
    }
    /**
     * A video-size event leaves the state at SET_VIDEO_SIZE, which counts as neither idle nor
     * unready.
     */
    val isIdle: Boolean
        get() = state == PlayerState.NONE || state == PlayerState.STOPPED || state == PlayerState.ERROR
    val isReady: Boolean
        get() = state != PlayerState.NONE && state != PlayerState.PREPARING

    override fun isPlaying(): Boolean {
        // Checks the tracked state first, so the native query is skipped before anything has run
        // and after stop or an error.
        return !isIdle && super.isPlaying()
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Returning false from onError makes MediaPlayer also call onCompletion. This guard keeps
        // ERROR from being overwritten by COMPLETED.
        if (state == PlayerState.ERROR)
            return

        updateState(PlayerState.COMPLETED, null)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Resetting puts the native player back to idle. The ERROR state then makes isIdle true,
        // so prepare and prepareAsync reach the native player again.
        mp.reset()

        val info = PlaybackInfo()
        info.setError(what, extra)
        updateState(PlayerState.ERROR, info)

        return false
    }

    override fun onPrepared(mp: MediaPlayer) {
        updateState(PlayerState.PREPARED, null)
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        val info = PlaybackInfo()
        info.setVideoSize(width, height)
        updateState(PlayerState.SET_VIDEO_SIZE, info)
    }

    @Throws(IllegalStateException::class)
    override fun pause() {
        if (state != PlayerState.NONE && isPlaying) {
            super.pause()
            updateState(PlayerState.PAUSED, null)
        }
    }

    @Throws(IOException::class, IllegalStateException::class)
    override fun prepare() {
        // When the player is already past idle, listeners still hear PREPARED, but the native
        // prepare is not called a second time.
        if (!isIdle) {
            notifyPrepared()
        } else {
            updateState(PlayerState.PREPARING, null)
            super.prepare()
        }
    }

    @Throws(IllegalStateException::class)
    override fun prepareAsync() {
        if (!isIdle) {
            notifyPrepared()
        } else {
            updateState(PlayerState.PREPARING, null)
            super.prepareAsync()
        }
    }

    @Throws(IllegalStateException::class)
    override fun start() {
        // Only NONE blocks start. Other states, including STOPPED and ERROR, reach the native
        // call, which may throw IllegalStateException.
        if (state == PlayerState.NONE)
            return

        super.start()
        updateState(PlayerState.STARTED, null)
    }

    @Throws(IllegalStateException::class)
    override fun stop() {
        if (state != PlayerState.NONE && isPlaying) {
            super.stop()
            updateState(PlayerState.STOPPED, null)
        }
    }

    interface StateListener {
        fun onStateChanged(state: PlayerState, info: PlaybackInfo?)
    }

    /**
     * As an inner class, each instance holds a reference to its player.
     */
    inner class PlaybackInfo {
        var width: Int = 0
            private set
        var height: Int = 0
            private set
        var what: Int = 0
            private set
        var extra: Int = 0
            private set

        fun setError(what: Int, extra: Int) {
            this.what = what
            this.extra = extra
        }

        fun setVideoSize(width: Int, height: Int) {
            this.width = width
            this.height = height
        }
    }

    enum class PlayerState {
        NONE,
        PREPARING,
        PREPARED,
        COMPLETED,
        BUFFERING_UPDATE,
        SEEK_COMPLETE,
        SET_VIDEO_SIZE,
        STARTED,
        PAUSED,
        STOPPED,
        SKIPPED,
        TIMED_TEXT,
        ERROR,
        INFO,
        SUBTITLE_DATA,
        META_DATA
    }
}
