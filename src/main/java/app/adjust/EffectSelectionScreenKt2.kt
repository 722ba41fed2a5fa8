/*
 * Shows the effect selection screen, where one ExoPlayer plays the chosen video through
 * VideoEffectPlayer with brightness, contrast and rotation observed from the view model. A size
 * listener writes reported video sizes into state, and that size together with rotation sets the
 * preview's aspect ratio. Buttons toggle a sliding row of effect buttons or navigate to masking or
 * playback with the URI-encoded path. Two disposable effects tie the player to composition: one
 * detaches the size listener, and the other pauses and resumes with the lifecycle and releases the
 * player. A launched effect hands each new mask path to the renderer.
 */
package app.adjust

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.data.HeaderProviderRegistry
import effects.VideoPaintHolder
import videoplayer.VideoEffectPlayer
import viewmodel.EffectViewModel

/**
 * The opt-in is needed for TopAppBar, which Material 3 marks experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EffectSelectionScreen(
    viewModel: EffectViewModel,
    navController: NavController,
    videoPath: String?
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // This is null when no path was given, and the player is then prepared with an empty playlist.
    val mediaItem = videoPath?.let { MediaItem.fromUri(it) }
    // The player is built once while this screen stays in composition, so a later videoPath change
    // does not rebuild it.
    val player = remember {
        // With a registered header provider, the player loads through the cache manager's factory;
        // otherwise the builder keeps its default source factory.
        val mediaSourceFactory = if (HeaderProviderRegistry.isHeaderProviderSet()) {
            ExoPlayerCacheManager.createMediaSourceFactory(
                context,
                HeaderProviderRegistry.getHeaderProvider()
            )
        } else {
            null
        }

        ExoPlayer.Builder(context).apply {
            mediaSourceFactory?.let { setMediaSourceFactory(it) }
        }.build().apply {
            mediaItem?.let { setMediaItem(it) }
            prepare()
            playWhenReady = true
        }
    }

    // State for editing mode
    val showEditing = remember { mutableStateOf(false) }

    // States for effects
    val brightness = viewModel.brightness.observeAsState(initial = 0f)
    val contrast = viewModel.contrast.observeAsState(initial = 0f)
    val rotation = viewModel.rotation.observeAsState(initial = 0f)
    // Having no initial value, the mask path stays null until the LiveData emits, and the launched
    // effect below skips it until then.
    val maskPath = viewModel.maskPath.observeAsState()

    // Add state to track video dimensions
    val videoSize = remember { mutableStateOf(VideoSize(1, 1)) }
    DisposableEffect(player) {
        // The size starts at 1x1, so the ratio is 1 and never divides by zero before a real size
        // arrives; the listener only writes sizes whose sides are both above zero.
        val listener = VideoSizeListener(videoSize)
        player.addListener(listener)
        // Disposing this effect only detaches the listener, because releasing the player belongs
        // to the lifecycle effect below.
        PlayerReleaseEffect(player, listener)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Select Effect") },
                navigationIcon = { PlayerBackButton(navController) },
                actions = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF021740),
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .padding(innerPadding)
            ) {
                // Calculate correct aspect ratio based on rotation
                val aspectRatio = remember(rotation.value, videoSize.value) {
                    // Example: a 1920x1080 video gives about 1.78 at 0 or 180 degrees and 0.5625
                    // at 90; any rotation that is not a multiple of 180 takes the swapped ratio.
                    if (rotation.value % 180f == 0f) {
                        videoSize.value.width.toFloat() / videoSize.value.height.toFloat()
                    } else {
                        videoSize.value.height.toFloat() / videoSize.value.width.toFloat()
                    }
                }

                // Weight gives the preview the column height the button rows leave, and the aspect
                // ratio computed above shapes it within that height.
                VideoEffectPlayer(
                    player,
                    Modifier
                        .weight(1f)
                        .aspectRatio(aspectRatio)
                        .fillMaxHeight()
                        .padding(16.dp),
                    brightness.value,
                    contrast.value,
                    rotation.value
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    Button(
                        onClick = { toggleEditingState(showEditing) },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF021740)
                        )
                    ) {
                        EditButtonContent(showEditing)
                    }

                    // A click does nothing when videoPath is null, and the same holds for the
                    // other navigation buttons.
                    Button(
                        onClick = { openMaskingScreen(videoPath, navController) },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF021740)
                        )
                    ) {
                        Text("Mask")
                    }
                }

                // Effects row with animated visibility
                AnimatedVisibility(
                    visible = showEditing.value,
                    enter = slideInVertically(
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioMediumBouncy,
                            stiffness = Spring.StiffnessLow
                        ),
                        initialOffsetY = { fullHeight -> fullHeight }
                    ),
                    exit = slideOutVertically(
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioMediumBouncy,
                            stiffness = Spring.StiffnessLow
                        ),
                        targetOffsetY = { fullHeight -> fullHeight }
                    )
                ) {
                    // Enter and exit both offset by the row's full height, so the row rises from
                    // below and sinks back, and the bouncy low-stiffness spring lets it overshoot
                    // before settling.
                    EffectSliders(videoPath, navController)
                }

                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Navigates to the player screen with the same encoded path; no effect values
                    // travel in the route.
                    Button(
                        onClick = { openVideoScreen(videoPath, navController) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF4B9BEF)
                        )
                    ) {
                        Text("Save/Preview")
                    }
                }
            }
        }
    )
    DisposableEffect(lifecycleOwner) {
        // Pauses on ON_PAUSE and resumes on ON_RESUME, and ignores every other event.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> player.pause()
                Lifecycle.Event.ON_RESUME -> player.play()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Its dispose removes the observer and then releases the player, so the player lives until
        // the screen leaves composition or the lifecycle owner changes.
        LifecycleObserverEffect(lifecycleOwner, observer, player)
    }

    // Hand the current mask path to the renderer on the GL thread
    LaunchedEffect(maskPath.value) {
        // The effect restarts whenever the observed path changes, so each new mask is sent once.
        val path = maskPath.value
        if (path != null) {
            // Nothing is queued without a current holder, and the holder is read again inside the
            // event so that the GL thread uses whichever one is current when the event runs.
            VideoPaintHolder.current()?.queueEvent {
                VideoPaintHolder.current()?.renderer?.loadMaskImage(path)
            }
        }
    }
}

/**
 * The flip recomposes both the icon tint and the animated slider row.
 */
private fun toggleEditingState(showEditing: MutableState<Boolean>) {
    showEditing.value = !showEditing.value
}

/**
 * Uri.encode escapes slashes, so the path stays one route segment; for example, /sdcard/a.mp4
 * becomes %2Fsdcard%2Fa.mp4.
 */
private fun openMaskingScreen(videoPath: String?, navController: NavController) {
    if (videoPath != null) {
        navController.navigate("video_masking_screen/" + Uri.encode(videoPath))
    }
}

/**
 * This uses the same encoding as the masking route, and a null path leaves the navigation stack
 * unchanged.
 */
private fun openVideoScreen(videoPath: String?, navController: NavController) {
    if (videoPath != null) {
        navController.navigate("video_player_screen/" + Uri.encode(videoPath))
    }
}
