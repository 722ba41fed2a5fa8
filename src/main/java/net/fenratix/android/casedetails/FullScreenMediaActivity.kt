/*
 * Shows a list of case files full screen through a Compose media player, taking the list and the
 * starting index from the launching intent and handing both to the view model. Back presses and
 * leaving the app go through one check: if the current file is a non-image or application file and
 * the shared player is playing, the activity enters picture-in-picture instead of closing. The
 * picture-in-picture parameters are rebuilt on creation, when a PlayerView is attached, and after
 * each play/pause action. That action is a PendingIntent aimed at this activity, and onNewIntent
 * handles it. The view model's transition flag is set before each deliberate finish and cleared in
 * onResume, and onDestroy reads it to decide whether the shared player is released.
 */
package net.fenratix.android.casedetails

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.media3.session.MediaController
import androidx.media3.ui.PlayerView
import app.casedetails.CaseDetailsViewModel
import media.showMediaPlayer
import com.google.common.util.concurrent.MoreExecutors
import app.cases.ui.VideoPlayerManager
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.WindowInsetsHelper
import net.fenratix.android.utils.Logger
import controls.cancelButton
import theme.AppTheme
import theme.SystemBarColor
import kotlin.collections.getOrNull
import kotlin.collections.ArrayList

/**
 * Activity for displaying case media files in full screen.
 *
 * Key features:
 * - PiP when back is pressed or user leaves while playing (non-image only)
 */
class FullScreenMediaActivity : AppCompatActivity() {

    private val viewModel: CaseDetailsViewModel by viewModels()
    /**
     * Null until setPlayerView is called. It supplies the source rect hint and has its controls
     * switched off while in picture-in-picture.
     */
    private var playerView: PlayerView? = null
    /**
     * Filled asynchronously by connectMediaSession and released in onDestroy.
     */
    private var mediaController: MediaController? = null
    /**
     * Compose state, so the content recomposes when picture-in-picture starts or ends. onStop also
     * reads it to decide whether to pause.
     */
    private var isInPipMode by mutableStateOf(false)
    /**
     * Set on the first user interaction and never reset. It gates entering picture-in-picture from
     * onUserLeaveHint.
     */
    private var hasUserInteracted = false

    companion object

    /**
     * An empty list if the extra is missing. Every lookup uses getOrNull, so an index outside the
     * list gives null, and a null file never triggers picture-in-picture.
     */
    private val caseFiles: ArrayList<CaseFile> by lazy {
        intent.getParcelableArrayListExtra<CaseFile>("casefiles") ?: arrayListOf()
    }

    /**
     * Defaults to 0. It is applied only on a fresh start (see below).
     */
    private val currentFileIndex: Int by lazy {
        intent.getIntExtra("currentfile", 0)
    }

    private val isPipSupported: Boolean by lazy {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    /**
     * Created only on Android 13 and later. It routes to finishWithResult, the same as the
     * OnBackPressedCallback.
     */
    private val backCallback = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        OnBackInvokedCallback { finishWithResult() }
    } else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge insets handling
        WindowInsetsHelper.setupEdgeToEdge(this, SystemBarColor.toArgb(), null, false, false)

        // The file list is set on every creation, but the index only when there is no saved state.
        // After a configuration change, the view model keeps the index the user had reached.
        viewModel.setCaseFiles(caseFiles)
        if (savedInstanceState == null) {
            viewModel.setCurrentFileIndex(currentFileIndex)
        }
        // Stays true until onResume clears it, so if the activity is destroyed before it first
        // resumes, the player is not released.
        viewModel.setTransitionState(true)

        // Initialize PiP params
        if (isPipSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setPictureInPictureParams(buildPipParams())
        }

        // Register back handling
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = finishWithResult()
        })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback?.let {
                try {
                    onBackInvokedDispatcher.registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT, it
                    )
                    Logger.log("FullScreenMediaActivity: OnBackInvokedCallback registered for Android ${Build.VERSION.SDK_INT}")
                } catch (e: Exception) {
                    Logger.log("FullScreenMediaActivity: Failed to register OnBackInvokedCallback: ${e.message}")
                }
            }
        }

        setContent {
            AppTheme {
                Scaffold(
                    containerColor = Color.Black,
                ) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding)
                            .background(Color.Black)
                    ) {
                        // Receives the picture-in-picture state so the player can adapt its
                        // layout.
                        showMediaPlayer(viewModel, isInPipMode)
                        if (!isInPipMode) {
                            // Closes directly, without trying to enter PiP
                            cancelButton(
                                {
                                    // Skips the picture-in-picture check that finishWithResult
                                    // makes. It still marks a transition so onDestroy keeps the
                                    // player, and returns the current index as "current_position".
                                    viewModel.setTransitionState(true)
                                    val resultIntent = Intent().apply { putExtra("current_position", viewModel.currentFileIndexFlow.value) }
                                    setResult(RESULT_OK, resultIntent)
                                    finish()
                                },
                                Modifier
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Release the media controller from this activity
        mediaController?.release()
        mediaController = null

        // Unregister back callback for Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback?.let {
                try {
                    onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
                } catch (e: Exception) {
                    Logger.log("FullScreenMediaActivity: Failed to unregister OnBackInvokedCallback: ${e.message}")
                }
            }
        }

        // Release player when activity is destroyed and not transitioning
        if (!viewModel.transitionStateFlow.value && isFinishing) {
            VideoPlayerManager.getInstance(this).release()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Matches the action set in createPipAction.
        if (intent.action == "MEDIA_CONTROL_PLAY_PAUSE") {
            val player = VideoPlayerManager.getInstance(this).getPlayer()
            if (player?.isPlaying == true) player?.pause() else player?.play()

            // Rebuilds the parameters so the remote action's icon and title follow the new play
            // state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPipMode) {
                setPictureInPictureParams(buildPipParams())
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Held in Compose state, so the content recomposes when it changes.
        isInPipMode = isInPictureInPictureMode
        // Tells the shared player manager about the change before the view is adjusted.
        VideoPlayerManager.getInstance(this).onPipModeChanged(isInPictureInPictureMode)

        if (isInPictureInPictureMode) {
            Logger.log("FullScreenMediaActivity: Entering PiP mode")
            playerView?.useController = false  // ❌ Hide controls in PiP
            // Each entry into picture-in-picture builds a new controller for the manager's media
            // session.
            connectMediaSession()
        } else {
            Logger.log("FullScreenMediaActivity: Exiting PiP mode")
            playerView?.useController = true  // ✅ Show controls when back in fullscreen
            
        }
    }

    private fun connectMediaSession() {
        // Returns quietly when the manager has no session.
        val mediaSession = VideoPlayerManager.getInstance(this).getMediaSession() ?: return
        val token = mediaSession.token
        val controllerFuture = MediaController.Builder(this, token).buildAsync()
        // With directExecutor, the listener runs on the thread that completes the future. get()
        // does not block there because the future is already done.
        controllerFuture.addListener({
            mediaController = controllerFuture.get()
            Logger.log("FullScreenMediaActivity: Connected to MediaSession")
        }, MoreExecutors.directExecutor())
    }

    override fun onStop() {
        super.onStop()

        // Keep playing while in PiP
        if (!isInPipMode) {
            // Leaving full screen without picture-in-picture pauses playback rather than letting
            // it run unseen.
            VideoPlayerManager.getInstance(this).pause()
            Logger.log("FullScreenMediaActivity: Pausing playback in onStop")
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the transition flag, so a later finish not made through finishWithResult or the
        // cancel button releases the player.
        viewModel.setTransitionState(false)
    }
    
    override fun onUserInteraction() {
        super.onUserInteraction()
        hasUserInteracted = true
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Requires an earlier interaction, picture-in-picture support, and a playing non-image or
        // application file. An image, or a paused player, leaves the activity to stop normally.
        if (isPipSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasUserInteracted) {
            val currentFileIndex = viewModel.currentFileIndexFlow.value
            val currentFile = caseFiles.getOrNull(currentFileIndex)
            if (currentFile?.isNonImage() == true || currentFile?.isApplication() == true) {
                val player = VideoPlayerManager.getInstance(this).getPlayer()
                if (player?.isPlaying == true) enterPipMode()
            }
        }
    }

    /**
     * Always builds the same action, which relaunches this activity with the play/pause action.
     * FLAG_UPDATE_CURRENT replaces the intent already held under the same request code, and
     * FLAG_IMMUTABLE stops the receiver from altering it.
     */
    private fun createPipAction(iconRes: Int, title: String, requestCode: Int): RemoteAction {
        val intent = Intent(this, FullScreenMediaActivity::class.java).apply {
            action = "MEDIA_CONTROL_PLAY_PAUSE"
        }
        val pendingIntent = PendingIntent.getActivity(
            this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val icon = Icon.createWithResource(this, iconRes)
        return RemoteAction(icon, title, title, pendingIntent)
    }

    /**
     * Called from outside this class once a PlayerView exists, so the source rect hint can use its
     * bounds.
     */
    fun setPlayerView(playerView: PlayerView?) {
        this.playerView = playerView

        // Update PiP params when PlayerView is ready
        if (isPipSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setPictureInPictureParams(buildPipParams())
        }
    }

    private fun buildPipParams(): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder().apply {
            // The ratio is fixed at 16:9 whatever the media's own shape.
            setAspectRatio(Rational(16, 9))
            val player = VideoPlayerManager.getInstance(this@FullScreenMediaActivity).getPlayer()
            val isPlaying = player?.isPlaying == true
            // Shows the action that would change the state. A playing player gets the pause icon
            // titled "Pause", a paused or missing one gets the play icon titled "Play".
            val actions = arrayListOf(createPipAction(if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play, if (isPlaying) "Pause" else "Play", 1))
            setActions(actions)
            playerView?.let {
                val sourceRect = Rect()
                // Uses the view's current on-screen bounds as the window the system animates from.
                it.getGlobalVisibleRect(sourceRect)
                setSourceRectHint(sourceRect)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Auto-enter stays off; onUserLeaveHint decides whether to enter PiP on leaving.
                setAutoEnterEnabled(false)
                setSeamlessResizeEnabled(true)
            }
        }

        return builder.build()
    }

    /**
    * Enters PiP mode, refreshing the PiP params first.
    */
    private fun enterPipMode() {
        Logger.log("PiP: Attempting PiP entry")
        Logger.log("PiP: PiP supported: $isPipSupported")
        Logger.log("PiP: Activity finishing: $isFinishing")
        Logger.log("PiP: Already in PiP: $isInPipMode")
        Logger.log("PiP: User interacted: $hasUserInteracted")
        Logger.log("PiP: Android version: ${Build.VERSION.SDK_INT}")

        try {
            // Refreshes the parameters right before entry so the play/pause action and source rect
            // match the current state.
            setPictureInPictureParams(buildPipParams())

            // ✅ Enter PiP mode
            enterPictureInPictureMode()

            val result = isInPipMode
            Logger.log("PiP: Enter PiP result: $result")

            if (!result) {
                Logger.log("PiP: Failed to enter PiP - Reason: ${getPipBlockReason()}")
            }
        } catch (e: Exception) {
            Logger.log("PiP: Exception entering PiP: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * The first matching condition wins, so order matters. For example, a device without support
     * reports that reason even when the activity is also finishing.
     */
    private fun getPipBlockReason(): String {
        return when {
            !isPipSupported -> "Device doesn't support PiP"
            isFinishing -> "Activity is finishing (predictive back interference?)"
            !hasUserInteracted && Build.VERSION.SDK_INT >= 36 /* BAKLAVA */ -> "No user interaction detected (required for Android 16+)"
            isInPipMode -> "Already in PiP mode"
            Build.VERSION.SDK_INT >= 36 /* BAKLAVA */ -> "Android 16+ issue - check enableOnBackInvokedCallback"
            else -> "Unknown reason"
        }
    }

    /**
     * Example: the current index points at a playing video, so the activity enters
     * picture-in-picture and stays open. An image, or a paused or missing player, falls through to
     * a normal finish.
     */
    private fun finishWithResult() {
        // Prefer PiP over closing while a non-image file is playing
        if (isPipSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentFileIndex = viewModel.currentFileIndexFlow.value
            val currentFile = caseFiles.getOrNull(currentFileIndex)
            if (currentFile?.isNonImage() == true || currentFile?.isApplication() == true) {
                val player = VideoPlayerManager.getInstance(this).getPlayer()
                if (player?.isPlaying == true) {
                    enterPipMode()
                    return
                }
            }
        }
        // Marked before finish so onDestroy keeps the shared player for the screen that receives
        // the result.
        viewModel.setTransitionState(true)
        val resultIntent = Intent().apply { putExtra("current_position", viewModel.currentFileIndexFlow.value) }
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
