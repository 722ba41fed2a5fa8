/*
 * Plays the video at videoPath in an ExoPlayer so the user can preview a rotation before saving it
 * to the view model. The player is built once, with a caching media source factory when a header
 * provider is registered. Its video-size events and the locally edited rotation together set the
 * preview's aspect ratio. Brightness, contrast and the mask path come from the view model's
 * LiveData, and the mask path is handed to the renderer on the GL thread. Rotation stays local
 * until Apply writes it back, and Cancel, Apply and the back arrow all navigate to the effect
 * selection route for the same path.
 */
package app.adjust

import android.net.Uri
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.data.HeaderProviderRegistry
import net.fenratix.android.alvomex.util.RotationManager
import alvomex.viewmodel.AlvoMexViewModel
import effects.VideoPaintHolder
import videoplayer.VideoEffectPlayer

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdjustScreen(
    viewModel: AlvoMexViewModel,
    navController: NavController,
    videoPath: String?
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Media item for the given video path
    val mediaItem = videoPath?.let { MediaItem.fromUri(it) }

    // remember has no keys, so the player is built once and kept across recompositions, and it
    // captures mediaItem from the first composition only. With a null videoPath the player is
    // still prepared, but with no item, so nothing plays.
    val exoPlayer = remember {
        // The custom factory is used only when a header provider has been registered; otherwise
        // the builder keeps its default media source factory.
        val cacheFactory = if (HeaderProviderRegistry.isHeaderProviderSet()) {
            ExoPlayerCacheManager.createMediaSourceFactory(context, HeaderProviderRegistry.getHeaderProvider())
        } else null
        (ExoPlayer.Builder(context).apply {
            if (cacheFactory != null) setMediaSourceFactory(cacheFactory)
        }.build()).apply {
            if (mediaItem != null) setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
        }
    }

    // These states hold their initial values (0f, or null for maskPath) until the LiveData emits.
    // savedRotation seeds the local rotation only through a keyless remember, so a later emission
    // does not reset a rotation already being edited.
    val savedRotation by viewModel.rotation.observeAsState(0f)
    val brightness by viewModel.brightness.observeAsState(0f)
    val contrast by viewModel.contrast.observeAsState(0f)
    val maskPath by viewModel.maskPath.observeAsState()

    // Rotation edited on this screen, starting from the saved one
    var rotation by remember { mutableFloatStateOf(savedRotation) }
    // Starts as a square 1x1 size so the aspect ratio has a value before the player reports the
    // real dimensions.
    var currentVideoSize by remember { mutableStateOf(VideoSize(1, 1)) }

    // Keyed on the player, so the listener is attached once and removed on dispose. This keeps
    // size callbacks from writing into state after the composable leaves.
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                currentVideoSize = videoSize
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Adjust") },
                navigationIcon = {
                    IconButton(onClick = {
                        if (videoPath != null) {
                            // Uri.encode keeps slashes in the path from splitting the route.
                            // popUpTo the route pattern pops the back stack down to the effect
                            // selection destination, so this screen does not stay underneath it.
                            navController.navigate("effect_selection_screen/" + Uri.encode(videoPath)) {
                                popUpTo("effect_selection_screen/{videoPath}")
                            }
                        }
                    }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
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
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF00001B))
                .padding(innerPadding),
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            // Recomputed only when the edited rotation or the reported video size changes, not on
            // every recomposition.
            val aspectRatio = remember(rotation, currentVideoSize) {
                RotationManager.calculateAspectRatio(currentVideoSize, rotation)
            }
            // Video Player Section
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Receives the local rotation rather than the saved one, so the preview shows the
                // unsaved edit, while brightness and contrast come straight from the view model.
                VideoEffectPlayer(
                    exoPlayer,
                    Modifier
                        .fillMaxHeight()
                        .aspectRatio(aspectRatio),
                    brightness,
                    contrast,
                    rotation
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .background(Color(0xFF00001B))
                    .padding(horizontal = 25.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Resets only the local rotation; the view model keeps its value until Apply
                    // is pressed.
                    Button(
                        onClick = { rotation = 0f },
                        shape = RoundedCornerShape(25.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        border = BorderStroke(2.dp, Color.White)
                    ) {
                        Text("Reset")
                    }
                    // Advances from the current local rotation. Each press steps once more from
                    // wherever the previous press left off.
                    Button(
                        onClick = { rotation = RotationManager.getNextRotation(rotation) },
                        shape = RoundedCornerShape(25.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        border = BorderStroke(2.dp, Color.White)
                    ) {
                        Text("Rotate")
                    }
                }
            }
            // Controls
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Cancel never calls setRotation, so the edited rotation is dropped and the view
                // model keeps its earlier value.
                Button(
                    onClick = {
                        if (videoPath != null) {
                            navController.navigate("effect_selection_screen/" + Uri.encode(videoPath)) {
                                popUpTo("effect_selection_screen/{videoPath}")
                            }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF314559))
                ) {
                    Text("Cancel")
                }
                // The rotation is stored before navigating, so the effect selection screen reads
                // the new value. If videoPath is null, the value is still saved but no navigation
                // happens.
                Button(
                    onClick = {
                        viewModel.setRotation(rotation)
                        if (videoPath != null) {
                            navController.navigate("effect_selection_screen/" + Uri.encode(videoPath)) {
                                popUpTo("effect_selection_screen/{videoPath}")
                            }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4B9BEF))
                ) {
                    Text("Apply")
                }
            }
        }
    }

    // Observe lifecycle to pause/resume player
    DisposableEffect(lifecycleOwner) {
        // Playback follows the host lifecycle: it resumes on ON_RESUME and pauses on ON_PAUSE. All
        // other events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // The player is released when this effect is disposed, that is, when the screen leaves
            // composition or the lifecycle owner changes. The observer is removed first, so no
            // later event calls play or pause on it.
            exoPlayer.release()
        }
    }

    // When maskPath changes, passes it to the renderer on the GL thread.
    LaunchedEffect(maskPath) {
        // A null mask path is skipped. The load is queued with queueEvent so it runs on the GL
        // thread that owns the renderer. If no paint holder is current, the path is silently
        // dropped.
        maskPath?.let { path ->
            VideoPaintHolder.current()?.queueEvent { sendTextToRenderer(path) }
        }
    }
}

/**
 * Looks up the holder again when the queued event runs rather than reusing the one that queued it;
 * a missing holder or renderer makes this a no-op.
 */
private fun sendTextToRenderer(text: String) {
    VideoPaintHolder.current()?.renderer?.loadMaskImage(text)
}
