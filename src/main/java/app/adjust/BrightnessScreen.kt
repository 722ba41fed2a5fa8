/*
 * Shows a video with a live brightness preview and lets the user pick a new brightness before
 * returning to the effect selection screen. One ExoPlayer is built on first composition, drawn
 * through VideoEffectPlayer with the local brightness and the view model's contrast and rotation
 * values, and released when the screen leaves composition. Slider edits stay in local state until
 * Save writes them to the view model, while Cancel and the back arrow navigate without writing. A
 * player listener tracks the decoded video size for the preview's aspect ratio, and mask paths
 * from the view model are passed on to the GL renderer.
 */
package app.adjust

import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavOptionsBuilder

import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.data.HeaderProviderRegistry

import effects.VideoPaintHolder

import androidx.navigation.NavController

import videoplayer.VideoEffectPlayer

import alvomex.viewmodel.AlvoMexViewModel

@Composable
fun BrightnessScreen(
    viewModel: AlvoMexViewModel,
    navController: NavController,
    videoPath: String?
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Built once and kept across recompositions; with a null videoPath no media item is set, but
    // prepare still runs and the player stays empty.
    val exoPlayer = remember {
        val uri = videoPath?.let { MediaItem.fromUri(it) }
        // A custom media source factory is used only when a header provider is registered;
        // otherwise the builder keeps its default factory.
        val factory = HeaderProviderRegistry.let {
            if (it.isHeaderProviderSet()) {
                ExoPlayerCacheManager.createMediaSourceFactory(context, it.getHeaderProvider())
            } else {
                null
            }
        }

        ExoPlayer.Builder(context)
            .apply { factory?.let { setMediaSourceFactory(it) } }
            .build()
            .apply {
                uri?.let { setMediaItem(it) }
                // Preparing here, with playWhenReady set, starts playback as soon as the media is
                // ready, without waiting for the lifecycle's ON_RESUME.
                prepare()
                playWhenReady = true
            }
    }

    val brightness by viewModel.brightness.observeAsState(0f)
    val saturation by viewModel.contrast.observeAsState(0f)
    val rotation by viewModel.rotation.observeAsState(0f)
    val maskPath by viewModel.maskPath.observeAsState()

    // Seeded once from the observed brightness on first composition; remember has no key, so later
    // LiveData emissions do not move the slider.
    var brightnessValue by remember { mutableFloatStateOf(brightness) }
    // Starts at 1x1 so the aspect ratio is 1 and never divides by zero before the first real size
    // arrives.
    var videoSize by remember { mutableStateOf(VideoSize(1, 1)) }

    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(size: VideoSize) {
                // Zero-sized reports are ignored, so the height used as a divisor below stays
                // positive.
                if (size.width > 0 && size.height > 0) videoSize = size
            }
        }
        exoPlayer.addListener(listener)
        onDispose { exoPlayer.removeListener(listener) }
    }

    // Width and height swap places when the video is turned by 90 or 270 degrees
    val safeAspectRatio = remember(rotation, videoSize) {
        val w = videoSize.width.toFloat()
        val h = videoSize.height.toFloat()
        // Example: a 1920x1080 video gives 1.78 at rotation 0 and 1080/1920 = 0.5625 at rotation
        // 90; a rotation of -90 also leaves a nonzero remainder and swaps.
        if (rotation % 180f == 0f) w / h else h / w
    }

    Scaffold(
        topBar = { composeEffectButton(videoPath, navController) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF00001B))
                .padding(paddingValues)
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Receives the unsaved slider value, so the preview changes while dragging even
                // though the view model still holds the old brightness.
                VideoEffectPlayer(
                    exoPlayer,
                    Modifier
                        .fillMaxHeight()
                        .aspectRatio(safeAspectRatio),
                    brightnessValue,
                    saturation,
                    rotation
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .background(Color(0xFF00001B))
                    .padding(horizontal = 25.dp),
                verticalArrangement = Arrangement.Center
            ) {
                // Example of the mapping: a brightness of -0.5 puts the thumb at 0.25, and
                // dragging the thumb to 0.75 stores 0.5.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "-",
                        modifier = Modifier.padding(end = 16.dp),
                        color = Color(0xFF4B9BEF),
                        fontSize = 25.sp
                    )

                    // The slider works in 0..1 while the brightness is kept in -1..1
                    Slider(
                        value = (brightnessValue + 1f) / 2f,
                        onValueChange = { value ->
                            brightnessValue = value * 2f - 1f
                        },
                        modifier = Modifier.weight(1f),
                        colors = SliderDefaults.colors(
                            thumbColor = Color(0xFF4B9BEF),
                            activeTrackColor = Color(0xFF4B9BEF),
                            inactiveTrackColor = Color(0xFFBBC2C9)
                        )
                    )

                    Text(
                        text = "+",
                        modifier = Modifier.padding(start = 16.dp),
                        color = Color(0xFF4B9BEF),
                        fontSize = 25.sp
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
            ) {
                // Leaves without calling setBrightness, so any slider change is dropped.
                Button(
                    onClick = { navigateToSelection(videoPath, navController) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF314559))
                ) {
                    Text("Cancel", color = Color.White)
                }

                // Reads brightnessValue when tapped, so it saves the value the slider shows at
                // that moment.
                Button(
                    onClick = { navigateAndSetBrightness(viewModel, videoPath, brightnessValue, navController) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4B9BEF))
                ) {
                    Text("Save", color = Color.White)
                }
            }
        }
    }

    // Follows the host lifecycle so the video pauses when the screen goes to the background and
    // resumes with it.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed before release, so no later resume event can call play on a
        // released player.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            exoPlayer.release()
        }
    }

    // Runs again for each new mask path; a null path does nothing, and so does a missing paint
    // holder.
    LaunchedEffect(maskPath) {
        val path = maskPath
        if (path != null) {
            // The renderer has to be touched on the GL thread
            VideoPaintHolder.current()?.queueEvent { sendPathToRenderer(path) }
        }
    }
}

/**
 * Looks up the holder again on the GL thread, so nothing happens if no current holder exists when
 * the event runs.
 */
private fun sendPathToRenderer(path: String) {
    VideoPaintHolder.current()?.renderer?.loadMaskImage(path)
}

/**
 * Uri.encode escapes slashes in the path so it fills a single route segment; a null path means no
 * navigation.
 */
private fun navigateToEffect(videoPath: String?, navController: NavController) {
    videoPath?.let { navController.navigate("effect_selection_screen/${Uri.encode(it)}") {
        navigateToEffectScreen(this)
    } }
}

/**
 * Same route and pop rule as the back arrow; only the Cancel button calls it.
 */
private fun navigateToSelection(videoPath: String?, navController: NavController) {
    videoPath?.let { navController.navigate("effect_selection_screen/${Uri.encode(it)}") {
        navigateToEffectScreenLater(this)
    } }
}

/**
 * The brightness is written before navigating, so the selection screen sees the new value; with a
 * null path the value is still saved but no navigation happens.
 */
private fun navigateAndSetBrightness(viewModel: AlvoMexViewModel, videoPath: String?, brightness: Float, navController: NavController) {
    viewModel.setBrightness(brightness)
    videoPath?.let { navController.navigate("effect_selection_screen/${Uri.encode(it)}") {
        navigateToEffectScreen(this)
    } }
}

/**
 * popUpTo with the route pattern, not inclusive, removes destinations above the existing selection
 * entry, so returning does not pile up copies of this screen.
 */
private fun navigateToEffectScreen(navigate: NavOptionsBuilder) {
    navigate.popUpTo("effect_selection_screen/{videoPath}")
}

/**
 * Applies the same pop rule as navigateToEffectScreen.
 */
private fun navigateToEffectScreenLater(navigate: NavOptionsBuilder) {
    navigate.popUpTo("effect_selection_screen/{videoPath}")
}

/**
 * Top bar whose back arrow returns to the selection screen without saving, like Cancel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun composeEffectButton(videoPath: String?, navController: NavController) {
    TopAppBar(
        title = { Text("Brightness", color = Color.White) },
        navigationIcon = {
            IconButton(onClick = { navigateToEffect(videoPath, navController) }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
        actions = {},
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color(0xFF021740),
            navigationIconContentColor = Color.White,
            titleContentColor = Color.White
        )
    )
}
