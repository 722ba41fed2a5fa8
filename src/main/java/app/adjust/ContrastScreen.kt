/*
 * Shows a video preview with a contrast slider and passes the chosen value to the view model. An
 * ExoPlayer is built once, with a cached media source when a header provider is registered, and
 * plays the given path. Brightness, rotation and the stored contrast come from the view model's
 * LiveData, while the slider edits only a local value that drives the preview. "Configure" writes
 * that value back before going to the effect selection route, and the back and "Effects" buttons
 * go there without saving. A lifecycle observer pauses and resumes playback and releases the
 * player on disposal, and mask path changes are forwarded to the renderer.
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.runtime.livedata.observeAsState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import net.fenratix.android.R
import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.data.HeaderProviderRegistry
import videoplayer.VideoEffectPlayer
import alvomex.viewmodel.AlvoMexViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContrastScreen(
    viewModel: AlvoMexViewModel,
    navController: NavController,
    videoPath: String?,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Null when no path is given, in which case the player is prepared with no media item.
    val mediaItem = videoPath?.let { MediaItem.fromUri(it) }

    // With no keys, the player is built only on first composition, so a different videoPath on a
    // later recomposition is not loaded into it.
    val player = remember {
        // Without a registered header provider, the builder keeps its default media source
        // factory.
        val mediaSourceFactory = if (HeaderProviderRegistry.isHeaderProviderSet())
            ExoPlayerCacheManager.createMediaSourceFactory(
                context,
                HeaderProviderRegistry.getHeaderProvider()
            )
        else null
        ExoPlayer.Builder(context).apply {
            mediaSourceFactory?.let { factory ->
                setMediaSourceFactory(factory)
            }
        }.build().apply {
            mediaItem?.let { item ->
                setMediaItem(item)
            }
            // With playWhenReady set, playback starts as soon as enough media is buffered.
            prepare()
            playWhenReady = true
        }
    }

    // Each of these reads 0f until its LiveData emits, and the slider's local value is seeded from
    // the contrast seen on first composition.
    val brightness by viewModel.brightness.observeAsState(initial = 0f)
    val contrast by viewModel.contrast.observeAsState(initial = 0f)
    val rotation by viewModel.rotation.observeAsState(initial = 0f)
    val currentMaskPath = viewModel.maskPath.observeAsState()

    // Local slider value; written back to the view model only on "Configure"
    val contrastState = remember { mutableFloatStateOf(contrast) }

    // Starts at 1x1 so the aspect ratio is 1 until the player reports a real size.
    val videoSize = remember { mutableStateOf(VideoSize(1, 1)) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(value: VideoSize) {
                // Zero sizes are ignored so the aspect ratio below never divides by zero.
                if (value.width > 0 && value.height > 0) videoSize.value = value
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
        }
    }

    // Swap width and height when the video is rotated by 90 or 270 degrees
    val currentVideoSize = videoSize.value
    // Recomputed when the rotation or reported size changes, for example 1920x1080 at rotation 0
    // or 180 gives 1.78, and at 90 gives 1080/1920 = 0.5625. Any rotation that is not a multiple
    // of 180, such as 270, -90 or 45, takes the swapped branch.
    val aspectRatio = remember(rotation, currentVideoSize) {
        val w = videoSize.value.width.toFloat()
        val h = videoSize.value.height.toFloat()
        if (rotation % 180f == 0f) w / h else h / w
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF021740),
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                ),
                navigationIcon = {
                    IconButton(
                        onClick = {
                            videoPath?.let { path ->
                                navController.navigate("effect_selection_screen/${Uri.encode(path)}") {
                                    // Pops the entries above the effect selection destination
                                    // before navigating, so this screen leaves the back stack.
                                    // When videoPath is null, the click does nothing.
                                    popUpTo("effect_selection_screen/{videoPath}")
                                }
                            }
                        }
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_big_btn_back),
                            contentDescription = "Back",
                            tint = Color.White
                        )
                    }
                },
                actions = { }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF00001B))
                .padding(innerPadding)
        ) {
            // Video preview
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The preview reads the local slider value, so contrast changes show at once
                // without touching the view model, while brightness and rotation come from the
                // view model.
                VideoEffectPlayer(
                    exoPlayer = player,
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(aspectRatio),
                    brightness = brightness,
                    contrast = contrastState.floatValue,
                    rotation = rotation
                )
            }

            // Bottom controls
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .background(Color(0xFF00001B))
                    .padding(horizontal = 25.dp),
                verticalArrangement = Arrangement.Center
            ) {

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "-",
                        fontSize = 25.sp,
                        color = Color(0xFF4B9BEF),
                        modifier = Modifier.padding(end = 16.dp)
                    )

                    // The slider uses its default 0..1 range while contrast is kept in -1..1, so
                    // the value is mapped both ways. A contrast of -1 shows as 0, 0 shows as 0.5
                    // and 1 shows as 1. Dragging to 0.75 stores 0.75 * 2 - 1 = 0.5.
                    Slider(
                        value = (contrastState.floatValue + 1f) / 2f,
                        onValueChange = { newValue ->
                            contrastState.floatValue = newValue * 2f - 1f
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
                        fontSize = 25.sp,
                        color = Color(0xFF4B9BEF),
                        modifier = Modifier.padding(start = 16.dp)
                    )
                }
            }

            // Two buttons share the row equally through their weights.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
            ) {
                // Leaves without saving, so any slider change is discarded. When videoPath is
                // null, nothing happens.
                Button(
                    onClick = {
                        videoPath?.let { path ->
                            navController.navigate("effect_selection_screen/${Uri.encode(path)}") {
                                popUpTo("effect_selection_screen/{videoPath}")
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF314559)
                    ),
                    shape = RoundedCornerShape(0.dp),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                ) {
                    Text(
                        text = "Effects",
                        modifier = Modifier
                            .padding(vertical = 12.dp),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }

                // The contrast is saved before navigating, so it is stored even when videoPath is
                // null and the screen stays open.
                Button(
                    onClick = {
                        viewModel.updateContrast(contrastState.floatValue)
                        videoPath?.let { path ->
                            navController.navigate("effect_selection_screen/${Uri.encode(path)}") {
                                popUpTo("effect_selection_screen/{videoPath}")
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF4B9BEF)
                    ),
                    shape = RoundedCornerShape(0.dp),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                ) {
                    Text(
                        text = "Configure",
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }

    // Playback follows the host lifecycle: it pauses on ON_PAUSE and plays again on ON_RESUME.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> player.play()
                Lifecycle.Event.ON_PAUSE -> player.pause()
                else -> Unit
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // The player is released only here, when this effect is disposed, and it must not be
            // used afterwards.
            player.release()
        }
    }

    // Push mask image to renderer via queueEvent when path changes
    val activePath = currentMaskPath.value
    // Keyed on the State object rather than its value, so update reads whatever path the state
    // holds at the time it is called.
    val rendererPathUpdater = remember(currentMaskPath) { RendererPathUpdater(currentMaskPath) }
    // Runs on first composition and again each time the mask path value changes, and a null path
    // pushes nothing.
    LaunchedEffect(activePath) {
        rendererPathUpdater.update()
    }
}
