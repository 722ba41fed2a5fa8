/*
 * Shows a horizontal pager of case files: application and non-image files play video through a
 * VideoPlayerManager attached to a PlayerView, and other files render as clickable images. The
 * composable shares state with the view model: page changes are written back as the current file
 * index, and a transition flag set by the fullscreen button stops the lifecycle handler from
 * pausing or resuming during that hand-off. A page change pauses the manager when leaving a video,
 * while playback for the new page starts from the AndroidView factory. On disposal playback stops
 * and the last tracked PlayerView is detached.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.media3.ui.PlayerView
import app.cases.ui.VideoPlayerManager
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.isNotEmpty
import net.fenratix.android.utils.isNotNull
import app.casedetails.CaseDetailsViewModel

private val titleFontSize = 16.sp

@Composable
fun SimpleMediaPlayer2(
    pagerState: PagerState,
    viewModel: CaseDetailsViewModel,
    caseFiles: List<CaseFile>,
    isFullscreen: Boolean,
    onClickHandler: (Int) -> Unit
) {
    val context = LocalContext.current
    // Remembered so recompositions reuse the same manager; every play, pause, stop and attach call
    // in this composable goes through this one object.
    val videoPlayerManager = remember { VideoPlayerManager.getInstance(context) }
    // Holds the PlayerView last created or re-attached; the update lambda compares against it to
    // spot a new view, and onDispose detaches whatever it holds at that moment.
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }
    // Read as State so a change recomposes; its value is part of the key around the AndroidView,
    // so flipping it rebuilds the player view.
    val isReturningFromFullscreen = viewModel.returningFromFullscreenFlow.collectAsState()

    // Main container
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color.Magenta)
    ) {
        // weight(1f) gives this Box all the Column's remaining height, so the pager and indicator
        // fill it.
        Box(
            modifier = Modifier
                .weight(1f)
                .background(Color.Black),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Horizontal pager for file navigation
            HorizontalPager(
                state = pagerState,
                key = { index ->
                    val id = caseFiles[index].id
                    if (isNotNull(id) && id != null && !id.isBlank()) {
                        // Stable per-file keys keep page state tied to the file rather than its
                        // position; a null or blank id falls back to the index, e.g. page 3 gets
                        // "fallback_3".
                        id
                    } else {
                        // Fallback key: derived from the page index so it stays the same across lookups
                        "fallback_$index"
                    }
                }
            ) { page ->
                val file = caseFiles[page]
                // Only the current page builds a PlayerView; neighbouring pages the pager composes
                // get a black placeholder, so at most one view is bound to the manager.
                val isVisible = pagerState.currentPage == page

                Box(modifier = Modifier.fillMaxSize()) {
                    // Application files are handled on the same video path as non-image files.
                    if (file.isApplication() || file.isNonImage()) {
                        Logger.log("SimpleMediaPlayer2: Displaying video at index $page, current: ${pagerState.currentPage}")
                        if (isVisible) {
                            // Changing either part of the key discards the old AndroidView and
                            // runs the factory again, e.g. "abc_false" becoming "abc_true" after
                            // returning from fullscreen gives a fresh view that is prepared anew.
                            key("${file.id}_${isReturningFromFullscreen.value}") {
                                AndroidView(
                                    factory = { ctx ->
                                        PlayerView(ctx).apply {
                                            useController = true
                                            keepScreenOn = true
                                            // Recorded immediately so the first update call sees
                                            // this view as already attached and does not reattach
                                            // it.
                                            playerViewRef.value = this
                                            setShowNextButton(false)
                                            setShowPreviousButton(false)

                                            // Set up fullscreen button click listener
                                            setFullscreenButtonClickListener { isFullScreen ->
                                                if (isFullScreen) {
                                                    // Only the switch into fullscreen is handled.
                                                    // Setting the transition flag before the handler
                                                    // runs lets the following ON_PAUSE skip its pause,
                                                    // and the later ON_RESUME skip play before clearing
                                                    // the flag.
                                                    videoPlayerManager.stopPlayback()
                                                    viewModel.setTransitionState(true)
                                                    onClickHandler(pagerState.currentPage)
                                                }
                                            }

                                            // Prepare and check state
                                            videoPlayerManager.preparePlayer(file, this)
                                            // The isFullscreen parameter decides whether a freshly
                                            // prepared player starts playing or stays paused.
                                            if (isFullscreen) {
                                                // In fullscreen, keep the player paused
                                                videoPlayerManager.pause()
                                            } else {
                                                // In normal screen, start playing
                                                videoPlayerManager.play()
                                            }

                                        }
                                    },
                                    modifier = Modifier.fillMaxSize(),
                                    update = { playerView ->
                                        // Re-attach when returning from fullscreen or when the visible page got another view
                                        val needsReattach = isReturningFromFullscreen.value ||
                                                (isVisible && playerViewRef.value != playerView)

                                        if (needsReattach) {
                                            // While the returning flag stays true every update
                                            // call reattaches; otherwise a reattach happens only
                                            // when the visible page's view differs from the
                                            // tracked one.
                                            Logger.log("SimpleMediaPlayer2: Forcing reattach - returningFromFullscreen: ${isReturningFromFullscreen.value}")
                                            playerViewRef.value = playerView
                                            videoPlayerManager.forceReattach(playerView)
                                        }
                                    }
                                )
                            }
                            // The title overlay is drawn only for videos with a non-empty title,
                            // layered over the player in the same Box and aligned to its top
                            // start.
                            if (isNotEmpty(file.title)) {
                                // Gradient behind the title
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(
                                            Brush.verticalGradient(
                                                listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent),
                                                startY = 0f,
                                                endY = 200f
                                            )
                                        )
                                )
                                // maxLines = 1 keeps a long title to a single line inside the dark
                                // part of the gradient, which fades out over the first 200 pixels.
                                Text(
                                    text = file.title,
                                    modifier = Modifier.padding(8.dp),
                                    color = Color.White,
                                    fontSize = titleFontSize,
                                    maxLines = 1
                                )
                            }
                        } else {
                            // Not visible: black placeholder
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color.Black)
                            )
                        }
                    } else {
                        // Non-video files: clickable image content
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable {
                                    // Passes the pager's current page rather than this page's
                                    // index; for a tap on the settled page the two are equal.
                                    onClickHandler(pagerState.currentPage)
                                }
                        ) {
                            CompositeImageFiles(file = file)
                        }
                    }
                }
            }

            // File navigation indicators (only show if more than one file)
            if (caseFiles.size > 1) {
                // Drawn after the pager inside the same Box, so it sits on top of the pages at the
                // bottom centre.
                PageIndicator(
                    pagerState = pagerState,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(16.dp)
                )
            }
        }
    }

    // Handle page change playback - only pause the old video, don't auto-play
    LaunchedEffect(pagerState) {
        // Track the current page for detecting page changes
        var currentPage = pagerState.currentPage
        // snapshotFlow emits the starting page first, which equals currentPage, so the first
        // emission records the index without pausing; equal consecutive values are not re-emitted.
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                viewModel.setCurrentFileIndex(page)
                // Pause the old video when leaving current page, but don't auto-play the new one
                if (currentPage != page && currentPage < caseFiles.size) {
                    val previousFile = caseFiles[currentPage]
                    if (previousFile.isNonImage() || previousFile.isApplication()) {
                        Logger.log("SimpleMediaPlayer2: Leaving video at page $currentPage, pausing playback")
                        // pause acts on the manager as a whole, not on one file, so it stops
                        // whatever is currently playing.
                        videoPlayerManager.pause()
                    }
                }

                if (page < caseFiles.size) {
                    val currentFile = caseFiles[page]
                    if (currentFile.isNonImage() || currentFile.isApplication()) {
                        Logger.log("SimpleMediaPlayer2: Page changed to $page, preparing video")
                        // Only logged here; the AndroidView factory prepares the player
                    }
                }

                // Saved so the next emission can tell which page was left.
                currentPage = page
            }
    }

    // Lifecycle management - pause video when app goes to background unless transitioning to fullscreen
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                // Don't pause if we're transitioning to fullscreen
                if (!viewModel.transitionStateFlow.value) {
                    // Skipped while the flag is set, so handing off to fullscreen does not pause
                    // the player.
                    videoPlayerManager.pause()
                }
            }
            Lifecycle.Event.ON_RESUME -> {
                // Don't resume if we're transitioning to fullscreen
                if (!viewModel.transitionStateFlow.value) {
                    // When the flag is clear, play is called on resume whichever page is showing.
                    videoPlayerManager.play()
                }
                // Reset transition state after lifecycle events
                viewModel.setTransitionState(false)
            }
            else -> {}
        }
    }

    // Clean up on dispose
    DisposableEffect(Unit) {
        onDispose {
            // Runs once when the composable leaves composition, since the effect is keyed on Unit;
            // playback stops before the tracked view is detached.
            videoPlayerManager.stopPlayback()
            val currentPlayerView = playerViewRef.value
            if (currentPlayerView != null) {
                videoPlayerManager.detachFromView(currentPlayerView)
            }
        }
    }
}
