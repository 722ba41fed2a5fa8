/*
 * Shows one case file as either a still image or a video, with an optional editable title beneath
 * it. bindCaseFile picks the path. Images load through the case file's image loader into
 * imageView. Videos go to an ExoPlayer built in initViews, either directly for local or dirty
 * files or through an authorized HTTP source for server files. While a video plays, a Timer posts
 * position updates to the main thread for a weakly held VideoProgressListener, and clicks toggle
 * play and pause and record analytics events. Detaching stops the timer and releases the player,
 * and attaching again rebuilds the views and binds the same case file again.
 */
package net.fenratix.android.views

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.joanzapata.iconify.widget.IconTextView
import com.nostra13.universalimageloader.core.assist.FailReason
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.api.OAuthTokenBase
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.utils.DisplayUtils
import net.fenratix.android.utils.Logger
import app.analytics.PlaybackEvent

class SimpleCaseFileView : LinearLayout, MutableCaseFile.ResultListener, View.OnClickListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private var caseFile: CaseFile? = null
    private lateinit var playerView: PlayerView
    private lateinit var thumbnail: ImageView
    private lateinit var imageView: ImageView
    private var playIcon: IconTextView? = null
    private lateinit var titleView: EditText
    private var player: ExoPlayer? = null
    /**
     * Mirrors the player's isPlaying through onIsPlayingChanged, so isVideoPlaying can read it
     * without touching the player.
     */
    private var playing = false
    /**
     * Stays uninitialized until setVideoProgressListener is called, which is why every reader
     * first checks isInitialized and then that the reference has not been cleared.
     */
    private lateinit var videoProgressListener: WeakReference<VideoProgressListener?>
    private var progressTimer: Timer? = null
    private var titleChangedListener: CaseFileView.TitleChangeListener? = null
    private var addButton: View? = null
    /**
     * Counts automatic reloads in onError; it goes back to zero after the third failed retry and
     * whenever playback ends.
     */
    private var retryCount = 0
    /**
     * A no-op by default; it runs at the end of each click that toggles playback, but not on the
     * early return for application files.
     */
    private var clickBehaviour: () -> Unit = {}

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle)

    /**
     * Runs from the init block and again from onAttachedToWindow, each time inflating the layout,
     * finding the child views and building a fresh player bound to playerView.
     */
    private fun initViews() {
        View.inflate(context, R.layout.view_simple_case_file, this)
        imageView = findViewById(R.id.view_simple_case_file_image)
        playerView = findViewById(R.id.view_simple_case_file_video)
        thumbnail = findViewById(R.id.view_simple_case_file_thumbnail)
        playIcon = findViewById(R.id.view_simple_case_file_play)
        val exoPlayer = ExoPlayer.Builder(context).build()
        this.player = exoPlayer
        playerView.player = exoPlayer
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        thumbnail.visibility = View.VISIBLE
                        Logger.info("SimpleCaseFileView: Player State Idle")
                    }

                    Player.STATE_BUFFERING -> {
                        thumbnail.visibility = View.VISIBLE
                        Logger.info("SimpleCaseFileView: Player State Buffering")
                    }

                    // The thumbnail covers the video until frames can render: it is hidden only in
                    // READY, shown again in the idle, buffering and unknown states, and left as it
                    // is on ENDED.
                    Player.STATE_READY -> {
                        thumbnail.visibility = View.GONE
                        Logger.info("SimpleCaseFileView: Player State Ready")
                    }

                    Player.STATE_ENDED -> {
                        Logger.info("SimpleCaseFileView: Player State Ended")
                        onPlaybackEnded()
                    }

                    else -> {
                        thumbnail.visibility = View.VISIBLE
                        Logger.info("SimpleCaseFileView: Player State Unknown")
                    }

                }
            }


            // Failures are only logged, with HTTP status errors printed in full; nothing is
            // retried here and the UI is left unchanged.
            override fun onPlayerError(error: PlaybackException) {
                Logger.error("SimpleCaseFileView: Player Error", error)
                val cause = error.cause
                if (cause is HttpDataSource.HttpDataSourceException) {

                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        Logger.info("SimpleCaseFileView: Player Error: $cause")
                    } else {
                        Logger.info("SimpleCaseFileView: Player Error: HttpDataSourceException")
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    playing = true
                    Logger.info("SimpleCaseFileView: Player Playing")
                } else {
                    playing = false
                    Logger.info("SimpleCaseFileView: Player Paused")
                }
            }

        })
        // The placeholder stays until bindCaseFile loads an image into imageView.
        imageView.setImageDrawable(DisplayUtils.placeholder(true))
        isFocusable = true
        isFocusableInTouchMode = true
        bindTitleView()
    }

    private fun enableClickListeners() {
        playIcon!!.setOnClickListener(this)
        setOnClickListener(this)
    }

    /**
     * Cancels and purges any running timer before making a new one, so repeated calls from
     * onPrepared, onClick and resumePlayback leave at most one timer running.
     */
    private fun startProgressTimer() {
        progressTimer?.apply {
            cancel()
            purge()
        }
        progressTimer = Timer()
        // The task first runs 16 ms after scheduling and then every 100 ms, so a listener gets
        // about ten progress reports a second.
        progressTimer?.schedule(object : TimerTask() {
            override fun run() {
                // A TimerTask runs on the Timer's own thread, so the player read is posted to the
                // main looper, the thread the player was built on.
                Handler(Looper.getMainLooper()).post {
                    val exoPlayer = player
                    // player is assigned in initViews during construction and never cleared, so
                    // this non-null assertion relies on that ordering. A tick posted before detach
                    // may read a released player, which still reports its last position.
                    val currentPosition: Long = exoPlayer!!.currentPosition
                    if (::videoProgressListener.isInitialized && videoProgressListener.get() != null) {
                        videoProgressListener.get()!!.onVideoProgress(
                            caseFile,
                            currentPosition.toInt(),
                            exoPlayer.duration.toInt()
                        )
                    }
                }
            }
        }, 16, 100)
    }

    /**
     * Used for files that are neither local nor dirty, and again from onError with autoPlay true
     * for each retry.
     */
    private fun setupForServerMedia(autoPlay: Boolean) {

        // headers is filled with the bearer authorization and sent with the media requests.
        val headers = HashMap<String, String>()

        val authToken: OAuthTokenBase = OAuthToken.getToken()
        // The header joins type and token with one space, so tokenType "Bearer" and accessToken
        // "abc" give "Bearer abc".
        val authHeader = authToken.tokenType + " " + authToken.accessToken
        headers["Authorization"] = authHeader

        // The spinner shows only on the first load from bindCaseFile; retries leave the icon as it
        // is.
        if (!autoPlay) {
            playIcon!!.text = "{fa-spinner spin}"
        }
        val dataSourceFactory = DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers)
        val mediaSource = DefaultMediaSourceFactory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(Uri.parse(caseFile!!.sourceUrl)))
        player?.let {
            // This listener removes itself on the first READY state, so onPrepared runs once per
            // load even if the player becomes ready again after seeking or buffering.
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_READY) {
                        it.removeListener(this)
                        onPrepared(null)
                    }
                }
            })
            it.setMediaSource(mediaSource)
            it.prepare()
            it.play()
        }
        // Starts progress reports before the player is ready; onPrepared starts the timer again,
        // which replaces this one.
        startProgressTimer()
    }

    /**
     * Loads the large-size image into the thumbnail that covers the player view, or shows the
     * error drawable if loading fails.
     */
    private fun loadThumbnail() {
        caseFile!!.loadImageWithSizer(context, object : MutableCaseFile.ResultListener {
            override fun onBitmapReady(bitmap: Bitmap) {
                thumbnail.setImageBitmap(bitmap)
            }

            override fun onError(failReason: FailReason) {
                thumbnail.setImageDrawable(
                    DisplayUtils.errorDrawable(context)
                )
            }
        }, ImageUrlSizer.CASE_LARGE)
    }

    /**
     * With horizontal scrolling off and at most three lines, a long title wraps instead of
     * scrolling sideways.
     */
    private fun bindTitleView() {
        titleView =
            findViewById(R.id.case_file_title)
        titleView.addTextChangedListener(titleWatcher)
        titleView.setOnEditorActionListener(editorActionListener)
        titleView.setHorizontallyScrolling(false)
        titleView.maxLines = 3
        addButton =
            findViewById(R.id.expanding_edit_add_button)
    }

    /**
     * Receives the result of caseFile.loadImage in bindCaseFile for image files; the thumbnail
     * uses its own listener.
     */
    override fun onBitmapReady(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }

    override fun onError(failReason: FailReason) {
        imageView.setImageDrawable(
            DisplayUtils.errorDrawable(context)
        )
    }

    /**
     * Throws if no player exists; the player's duration in milliseconds is converted to Int.
     */
    fun getVideoDuration(): Int {
        return player?.duration!!.toInt()
    }

    fun getVideoProgress(): Int {
        return player?.currentPosition!!.toInt()
    }

    override fun onClick(v: View) {
        // This early path needs a live listener and a click on this view rather than on the play
        // icon. For an application file it reports the click and an analytics event, then returns
        // without changing playback.
        if (::videoProgressListener.isInitialized && videoProgressListener.get() != null && v == this) {
            if (caseFile!!.isApplication) {
                videoProgressListener.get()?.onVideoClicked(
                    caseFile
                )

                val progressMs = player?.currentPosition ?: 0L
                // Compares the position in milliseconds against 0.1, so position 0 records PLAY
                // and position 1500 records PAUSE.
                val eventType =
                    if (progressMs > 0.1f) PlaybackEvent.PAUSE else PlaybackEvent.PLAY
                AnalyticsTracker.trackVideoEvent(
                    eventType,
                    caseFile?.id,
                    caseFile?.caseId,
                    caseFile?.sourceUrl,
                    progressMs.toFloat()
                )

                return
            }
        }

        // The icon is reset to the play symbol and the thumbnail hidden before toggling, whichever
        // way the toggle goes.
        playIcon?.text = "{md-play-circle-outline}"
        thumbnail.visibility = GONE

        val progressMs = player?.currentPosition ?: 0L
        // A playing player is paused and the play icon shown; otherwise playback starts, the icon
        // hides and the progress timer restarts.
        if (player?.isPlaying == true) {
            player?.pause()

            val eventType =
                if (progressMs > 0.1f) PlaybackEvent.PAUSE else PlaybackEvent.PLAY
            AnalyticsTracker.trackVideoEvent(
                eventType,
                caseFile?.id,
                caseFile?.caseId,
                caseFile?.sourceUrl,
                progressMs.toFloat()
            )

            playIcon?.visibility = VISIBLE
        } else {
            player?.play()

            AnalyticsTracker.trackVideoEvent(
                PlaybackEvent.PLAY,
                caseFile?.id,
                caseFile?.caseId,
                caseFile?.sourceUrl,
                player?.currentPosition?.toFloat() ?: 0f
            )

            playIcon?.visibility = GONE
            startProgressTimer()
        }
        // Reports playWhenReady after the toggle, so the listener sees false after a pause and
        // true after play.
        if (::videoProgressListener.isInitialized && videoProgressListener.get() != null) {
            videoProgressListener.get()?.onPlaybackStateChanged(caseFile, player?.playWhenReady == true, false)
        }
        clickBehaviour()
    }

    override fun onCompletion(mp: MediaPlayer) {
        onPlaybackEnded()
    }

    /**
     * Shared by the ExoPlayer ENDED state and the MediaPlayer completion callback. It shows the
     * replay icon, records an END event at the final position and reports a finished state.
     */
    private fun onPlaybackEnded() {
        playIcon!!.text = "{md-replay}"
        playIcon!!.visibility = VISIBLE

        AnalyticsTracker.trackVideoEvent(
            PlaybackEvent.END,
            caseFile?.id,
            caseFile?.caseId,
            caseFile?.sourceUrl,
            player?.currentPosition?.toFloat() ?: 0f
        )

        retryCount = 0

        // Like the other callers this checks that a listener was set before reading it.
        if (::videoProgressListener.isInitialized && videoProgressListener.get() != null) {
            videoProgressListener.get()!!.onPlaybackStateChanged(caseFile, false, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached again after detach released its player is built again, with a new
        // player, and its case file bound again.
        if (player?.isReleased == true) {
            // Edit mode is recovered from the title's visibility, since bindCaseFile sets that
            // visibility from editMode.
            val editMode = titleView.visibility == VISIBLE
            // Old children are removed first so that initViews does not inflate a second copy of
            // the layout into this view.
            removeAllViews()
            initViews()
            caseFile?.let { bindCaseFile(it, editMode) }
        }
    }

    override fun onDetachedFromWindow() {
        // The progress timer is stopped and the player released on detach, so neither its thread
        // nor the player's decoders, threads and connections stay held for a view that is off
        // screen.
        super.onDetachedFromWindow()
        progressTimer?.apply {
            cancel()
            purge()
        }
        progressTimer = null
        player?.release()
    }

    /**
     * With retryCount at 0, 1 or 2 it increments the count and loads again. At 3 it resets the
     * count to 0, shows the retry text and makes the play icon rebind the case file on click.
     * Returning true marks the error as handled.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (retryCount < 3) {
            retryCount++
            // retry up to three times
            setupForServerMedia(true)
        } else {
            retryCount = 0
            // set play button to retry
            playIcon!!.text = context.getString(R.string.media_edit_Click_to_retry)
            playIcon!!.setOnClickListener(retryClickListener)
        }
        return true
    }

    /**
     * Called with null by the one-shot READY listener in setupForServerMedia. It hides the icon
     * and thumbnail, enables clicks, starts progress reports and tells the listener playback
     * started.
     */
    override fun onPrepared(player: MediaPlayer?) {
        playIcon!!.text = "{md-play-circle-outline}"
        thumbnail.visibility = GONE
        playIcon!!.visibility = GONE

        enableClickListeners()
        startProgressTimer()

        if (::videoProgressListener.isInitialized && videoProgressListener.get() != null) {
            videoProgressListener.get()?.onPlaybackStateChanged(caseFile, true, false)
        }
    }

    /**
     * Acts only on a playing non-image file, and throws if caseFile or player is null. It stops
     * progress reports before pausing, so the listener gets no ticks while paused.
     */
    fun pausePlayback() {
        if (caseFile!!.isNonImage && player!!.isPlaying) {
            progressTimer?.apply {
                cancel()
                purge()
            }
            progressTimer = null
            playIcon!!.text = "{md-play-circle-outline}"
            playIcon!!.visibility = VISIBLE
            player!!.pause()
        }
    }

    /**
     * For a paused non-image file it starts playback and the timer and records a PLAY event at the
     * current position.
     */
    fun resumePlayback() {
        if (caseFile!!.isNonImage && !player!!.isPlaying) {
            playIcon!!.visibility = GONE
            player!!.play()
            startProgressTimer()

            AnalyticsTracker.trackVideoEvent(
                PlaybackEvent.PLAY,
                caseFile?.id,
                caseFile?.caseId,
                caseFile?.sourceUrl,
                player?.currentPosition?.toFloat() ?: 0f
            )
        }
    }

    fun setClickBehaviour(clickHandler: () -> Unit) {
        clickBehaviour = clickHandler
    }

    fun setTitleChangedListener(listener: CaseFileView.TitleChangeListener?) {
        titleChangedListener = listener
    }

    /**
     * Seeks to a position in milliseconds and records a SEEK event at the requested position
     * rather than at the one the player lands on.
     */
    fun setVideoProgress(progress: Int) {
        player!!.seekTo(progress.toLong())

        AnalyticsTracker.trackVideoEvent(
            PlaybackEvent.SEEK,
            caseFile?.id,
            caseFile?.caseId,
            caseFile?.sourceUrl,
            progress.toFloat()
        )
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener itself; once the
     * listener is collected, progress and state reports stop without error.
     */
    fun setVideoProgressListener(listener: VideoProgressListener?) {
        videoProgressListener =
            WeakReference<VideoProgressListener?>(listener)
    }

    fun setupWithCaseFile(caseFile: CaseFile?) {
        bindCaseFile(
            caseFile,
            false
        )
    }

    /**
     * Requires a non-null case file. Videos show the player and play icon, while images show
     * imageView and lose the view's click listener. In both cases editMode decides whether the
     * title and add button are shown.
     */
    fun bindCaseFile(caseFile: CaseFile?, editMode: Boolean = false) {
        this.caseFile = caseFile

        if (caseFile!!.isNonImage) {
            imageView.visibility = GONE
            playerView.visibility = VISIBLE
            playIcon!!.visibility = VISIBLE

            // Local or dirty files play straight from sourceUrl through the player's default
            // source, without the authorization header used for server files.
            if (caseFile.isLocal || caseFile.isDirty) {
                val mediaItem = MediaItem.fromUri(Uri.parse(this.caseFile!!.sourceUrl))
                player?.let {
                    it.setMediaItem(mediaItem)
                    it.prepare()
                    it.play()
                }

                enableClickListeners()
            } else {
                setupForServerMedia(false)
            }
            loadThumbnail()
        } else {
            imageView.visibility = VISIBLE
            playerView.visibility = GONE
            playIcon!!.visibility = GONE
            caseFile.loadImage(context, this)
            setOnClickListener(null)
        }
        titleView.setText(caseFile.title)
        titleView.visibility = if (editMode) VISIBLE else GONE
        addButton!!.visibility = if (editMode) VISIBLE else GONE
    }

    /**
     * True only for a non-image file whose player last reported playing; throws if no case file is
     * bound.
     */
    val isVideoPlaying: Boolean
        get() = caseFile!!.isNonImage && playing

    /**
     * Receives click, progress and playback-state reports; isFinished is true only when the report
     * comes from onPlaybackEnded.
     */
    interface VideoProgressListener {
        fun onVideoClicked(caseFile: CaseFile?)
        fun onVideoProgress(caseFile: CaseFile?, progressMs: Int, durationMs: Int)
        fun onPlaybackStateChanged(caseFile: CaseFile?, isPlaying: Boolean, isFinished: Boolean)
    }

    private val titleWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Forwards the whole current title on every change, but only once a case file is bound and
        // a title listener is set.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val listener = titleChangedListener
            val caseFile = caseFile
            if (caseFile != null && listener != null) {
                listener.onTitleChanged(caseFile, titleView.text)
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    private val editorActionListener =
        TextView.OnEditorActionListener { textView: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val caseFile = caseFile
                if (caseFile !== null) {
                    val titleChangeListener: CaseFileView.TitleChangeListener? = titleChangedListener
                    titleChangeListener?.onTitleChanged(caseFile, textView.text)
                }
                textView.clearFocus()
                val inputMethodManager =
                    textView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(textView.windowToken, 0)
                return@OnEditorActionListener true
            }
            false
        }

    /**
     * Set as the play icon's listener after the third failed retry; it rebinds the current case
     * file outside edit mode, which loads its media again.
     */
    private val retryClickListener: OnClickListener =
        OnClickListener { v: View ->

            bindCaseFile(
                caseFile,
                false
            )
        }

    // Runs after the listeners above are initialized, since the views are bound to them.
    init {
        initViews()
    }
}
