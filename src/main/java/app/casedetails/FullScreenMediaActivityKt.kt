/*
 * Displays a case's files in a full-screen horizontal pager and plays video-like files through a
 * shared VideoPlayerManager. SimplePager collects the current index and file list from the view
 * model, keeps the view model's index in step with the pager, and pauses playback when the user
 * swipes away from a video page. For a video or application file, only the active page composes
 * FullScreenMediaPlayerView. That view builds a PlayerView, has the manager prepare it, and passes
 * it out through a callback. All other files are drawn by showMediaPreview.
 */
package app.casedetails

import android.annotation.SuppressLint
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.cases.ui.VideoPlayerManager
import app.media.showMediaPreview
import net.fenratix.android.casedetails.FullScreenMediaActivity
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.Logger

/**
 * Shows a customizable media player for a [file] using [VideoPlayerManager].
 */
@SuppressLint("UnsafeOptInUsageError")
@Composable
fun FullScreenMediaPlayerView(
    file: CaseFile,
    videoPlayerManager: VideoPlayerManager,
    onPlayerViewCreated: (PlayerView) -> Unit
) {
    // The AndroidView factory runs once per composed view, while update runs on each
    // recomposition, so player setup happens in the factory and update only reattaches a player.
    Box(modifier = Modifier.fillMaxSize()) {
        AndroidView(
            factory = { ctx -> createPlayerView(videoPlayerManager, file, onPlayerViewCreated, ctx) },
            modifier = Modifier.fillMaxSize(),
            update = { playerView -> attachPlayerIfNeeded(videoPlayerManager, playerView) }
        )
    }

    // Keyed on file, so a change of file disposes the old effect and registers a new one; leaving
    // composition runs the dispose callback, which only logs the manager's session state.
    DisposableEffect(file) {
        createPlayerDisposable(videoPlayerManager, this)
    }
}

/** Factory helper for creating/configuring the PlayerView. */
@SuppressLint("UnsafeOptInUsageError")
private fun createPlayerView(
    videoPlayerManager: VideoPlayerManager,
    file: CaseFile,
    onPlayerViewCreated: (PlayerView) -> Unit,
    ctx: android.content.Context
): PlayerView {
    // Controls start hidden but stay enabled; controllerAutoShow lets them appear on their own,
    // and they hide again after 3000 ms without interaction.
    val playerView = PlayerView(ctx).apply {
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
        setShowNextButton(false)
        setShowPreviousButton(false)
        hideController()
        setUseController(true)
        controllerShowTimeoutMs = 3000
        controllerAutoShow = true
    }
    // attach player & file to the view
    videoPlayerManager.preparePlayer(file, playerView)
    // Called after preparePlayer, so the receiver always gets a view the manager has already
    // prepared for this file.
    onPlayerViewCreated(playerView)
    return playerView
}

/** Attaches the player only if the view isn’t already showing it */
@SuppressLint("UnsafeOptInUsageError")
private fun attachPlayerIfNeeded(
    videoPlayerManager: VideoPlayerManager,
    playerView: PlayerView
) {
    // If view has no player, reattach; otherwise leave untouched
    if (playerView.player == null) {
        // Only a view with no player is handed back to the manager; a view that already has one is
        // left alone, so recomposition does not rebind the player each time.
        videoPlayerManager.switchView(playerView)
    }
}

/** Returns the disposable effect object that runs when the composable leaves composition */
private fun createPlayerDisposable(
    videoPlayerManager: VideoPlayerManager,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult {
    // The returned result must come from onDispose on the effect's own scope, which is why the
    // scope is passed in rather than created here.
    return disposableEffectScope.onDispose {
        videoPlayerManager.logSessionManagedState()
    }
}

/**
 * Full-screen pager over the case files of [viewModel]; video files get a player on the active page.
 */
@Composable
fun SimplePager(
    viewModel: CaseDetailsViewModel,
    isFullScreen: Boolean = false
) {
    Logger.logObject(viewModel)
    val context = LocalContext.current

    // Collect state for current index and case files
    val currentPage by viewModel.currentFileIndexFlow.collectAsState()
    // The pager's page count lambda reads this list, so the number of pages follows the list size.
    val caseFiles by viewModel.caseFilesFlow.collectAsState()
    // Video player manager, remembered across recompositions
    val videoPlayerManager = remember { VideoPlayerManager.getInstance(context) }
    // Holds the player view of the active page
    val currentPlayerView = remember { mutableStateOf<PlayerView?>(null) }

    // Pager state sized by the number of case files
    val pagerState = rememberPagerState(initialPage = currentPage) { caseFiles.size }

    // Log when the case files change
    LaunchedEffect(caseFiles) {
        Logger.log("CaseFiles updated: ${caseFiles.size}!")
    }
    // Track pager position
    LaunchedEffect(pagerState.currentPage) {
        Logger.log("current casefile is: ${pagerState.currentPage}!")
        // Syncs one way, from pager to view model; initialPage above is read only when the pager
        // state is first created, so later index changes from the view model do not move the
        // pager.
        viewModel.setCurrentFileIndex(pagerState.currentPage)
    }
    // Pause playback when the pager leaves a video page
    LaunchedEffect(pagerState) {
        // Holds the previous page; snapshotFlow emits the current page first, which matches this
        // value, so no pause happens at start.
        var currentPage = pagerState.currentPage
        snapshotFlow { pagerState.currentPage }.collect { page ->
            if (currentPage != page && currentPage < caseFiles.size) {
                val currentFile = caseFiles[currentPage]
                // Application files are treated like videos here and in the pager below.
                if (currentFile.isApplication() || currentFile.isVideo) {
                    Logger.log("FullScreen: Leaving video at page $currentPage, pausing playback")
                    videoPlayerManager.pause()
                }
            }
            currentPage = page
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Green)
    ) {
        // Runs on every recomposition of this Box, so it logs each list or index update.
        Logger.log("Updating... ${caseFiles.size} current file $currentPage")
        if (caseFiles.isNotEmpty()) {
            HorizontalPager(
                state = pagerState
            ) { page ->
                Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black),
                    contentAlignment = Alignment.Center
                ) {
                    when {
                        // Both video and application files take the player branch; every other
                        // type goes to showMediaPreview.
                        caseFiles[page].isVideo || caseFiles[page].isApplication() -> {
                            Logger.log("FullScreen: Displaying video at page $page")

                            // Only compose the player for the active page
                            if (pagerState.currentPage == page) {
                                // A pager may compose neighbouring pages, but only the page equal
                                // to currentPage creates a player, so one player view is live at a
                                // time. The callback stores that view and hands it to the hosting
                                // activity only when the context is a FullScreenMediaActivity;
                                // otherwise it is just kept locally.
                                FullScreenMediaPlayerView(
                                    file = caseFiles[page],
                                    videoPlayerManager = videoPlayerManager,
                                    onPlayerViewCreated = { playerView ->
                                        // Store reference to the player view
                                        currentPlayerView.value = playerView
                                        // Pass the player view to the activity
                                        (context as? FullScreenMediaActivity)?.setPlayerView(playerView)
                                    }
                                )
                                // The title overlay is drawn only for non-blank titles. Its
                                // gradient fades from 70% black at the top to transparent at 200
                                // px, so the white text stays readable over the video.
                                if (!caseFiles[page].title.isBlank()) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .background(Brush.verticalGradient(
                                                colors = listOf(
                                                    Color.Black.copy(alpha = 0.7f),
                                                    Color.Transparent),
                                                startY = 0f,
                                                endY = 200f))
                                    ) {
                                        // One line with an ellipsis, and 40 dp of end padding
                                        // keeps space clear at the right edge.
                                        Text(
                                            caseFiles[page].title,
                                            modifier = Modifier.padding(8.dp, 8.dp, 40.dp, 8.dp),
                                            color = Color.White,
                                            fontSize = 5.em,
                                            overflow = TextOverflow.Ellipsis,
                                            softWrap = false,
                                            maxLines = 1)
                                    }
                                }
                            } else {
                                // For non-active pages, show just a placeholder
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(color = Color.Black)
                                )
                            }
                        }
                        else -> showMediaPreview(caseFiles[page])
                    }
                }
            }
        } else {
            // An empty list shows this message instead of a pager with zero pages.
            Text("No files available", color = Color.White)
        }
    }
}
