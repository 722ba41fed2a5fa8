/*
 * Shows a video preview with brightness, contrast and rotation from the view model, plus Cancel
 * and Done buttons. The ExoPlayer is built once, feeds its frame size back into state to drive the
 * preview's aspect ratio, and is released when the composable leaves. Done validates the cache
 * directory, then queues a mask export from the current paint view's renderer onto the GL thread.
 * After the PNG is written, control is posted back to the view's thread, which stores the mask
 * path in the view model and navigates to effect selection.
 */
package app.adjust

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.foundation.background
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource

import androidx.navigation.NavHostController

import validation.DirectoryValidator

import effects.MaskExporter
import effects.VideoPaintHolder
import effects.VideoPaintRenderer

import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager
import net.fenratix.android.alvomex.data.HeaderProviderRegistry
import net.fenratix.android.alvomex.fx.VideoPaintGLSurfaceView

import alvomex.viewmodel.AlvoMexViewModel

import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MaskScreen(
    viewModel: AlvoMexViewModel,
    navController: NavHostController?,
    videoPath: String?
) {

    Scaffold (
        topBar = {
            TopAppBar(
                title = { VideoMaskingComposables.ConcealLabel() },
                navigationIcon = {
                    IconButton(
                        onClick = { navController?.popBackStack() },
                        content = { VideoMaskingComposables.BackIcon() }
                    )
                },
                actions = { VideoMaskingComposables.TopBarAction() },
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
        ) {

            val context = LocalContext.current

            // Observe the brightness, contrast, and rotation values
            val brightness by viewModel.brightness.observeAsState(0f)
            val contrast by viewModel.contrast.observeAsState(0f)
            val rotation by viewModel.rotation.observeAsState(0f)

            // Starting at 1x1 keeps the aspect ratio at 1 and avoids a zero divisor until the
            // listener below, which is handed this state, changes it.
            val frameSize = remember { mutableStateOf(VideoSize(1, 1)) }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {

                // Remembered without keys, so the player is built once for this composition and is
                // not rebuilt if videoPath changes later.
                val player = remember {

                    var mediaSourceFactory: MediaSource.Factory? = null
                    // With a registered header provider, the cache manager's media source factory
                    // is used; otherwise the builder keeps ExoPlayer's default source handling.
                    if (HeaderProviderRegistry.isHeaderProviderSet()) {
                        mediaSourceFactory = ExoPlayerCacheManager.createMediaSourceFactory(context, HeaderProviderRegistry.getHeaderProvider())
                    }

                    // Leverage media3 to play this.
                    ExoPlayer.Builder(context)
                        .also { builder ->
                            if (mediaSourceFactory != null) {
                                builder.setMediaSourceFactory(mediaSourceFactory)
                            }
                        }
                        .build()
                        .apply {
                            // videoPath must be non-null on first composition; a null path throws
                            // here.
                            setMediaItem(MediaItem.fromUri(videoPath!!))
                            prepare()
                            playWhenReady = true
                        }
                }!!

                // Store a listener to the playback
                DisposableEffect(player) {

                    // Keyed on the player, so the listener is attached once, and onDispose
                    // detaches it and releases the player when this screen leaves composition.
                    val listener = VideoSizeListener(frameSize)
                    player.addListener(listener)

                    onDispose {
                        player.removeListener(listener)
                        player.release()
                    }
                }

                // Compute aspect ratio based on rotation and frame dimensions
                val aspectRatio = remember(rotation, frameSize.value) {
                    // Rotations that are multiples of 180 keep width/height, while any other
                    // rotation swaps them. For example, 1920x1080 at 0 gives about 1.78, and at 90
                    // or -90 gives 1080/1920 = 0.5625.
                    if ((rotation % 180f) == 0f) frameSize.value.width.toFloat() / frameSize.value.height.toFloat()
                    else frameSize.value.height.toFloat() / frameSize.value.width.toFloat()
                }

                // Setup the player view
                VideoPreview(
                    player = player,
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(aspectRatio),
                    brightness = brightness,
                    contrast = contrast,
                    rotation = rotation,
                    applyEffect = true
                )
            }

            // Two buttons with equal weight split a 54dp bar. Cancel only pops the back stack and
            // discards nothing stored.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
            ) {

                Button(
                    onClick = { navController?.popBackStack() },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF314559)),
                    content = { VideoMaskingComposables.CancelButton() }
                )

                Button(
                    onClick = {
                        if (videoPath != null) {
                            // With a null videoPath the Done button does nothing.
                            generateMask(context, navController, videoPath, viewModel)
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4B9BEF)),
                    content = { VideoMaskingComposables.DoneButton() }
                )
            }
        }
    }
}

/**
 * Runs on the UI thread from the Done click. It ends early, with no feedback, when no paint view
 * is current, and with a toast when the cache directory fails validation. Otherwise it hands the
 * work to the GL thread.
 */
fun generateMask(
    ctx: Context,
    navController: NavHostController?,
    videoPath: String,
    viewModel: AlvoMexViewModel
) {
    val view = VideoPaintHolder.current() ?: return
    // The renderer is read here on the calling thread and then used inside the queued GL event.
    val renderer = view.renderer

    // Every export uses the same file name in the cache directory, so each Done targets the same
    // path.
    val outFile = File(ctx.cacheDir, "mask.png")

    // Validation runs before anything is queued, so an invalid directory never reaches the
    // exporter.
    if (!DirectoryValidator.isValid(ctx, ctx.cacheDir.absolutePath)) {
        Toast.makeText(ctx, "Error: Invalid directory", Toast.LENGTH_LONG).show()
        return
    }

    // The export reads from the renderer, so it runs on the GL thread
    view.queueEvent {
        // The view model and navigation are not touched here; saveMaskAndNotify posts that work
        // back through the view.
        saveMaskAndNotify(
            context = ctx,
            renderer = renderer,
            outFile = outFile,
            view = view,
            viewModel = viewModel,
            navController = navController,
            videoPath = videoPath
        )
    }
}

/**
 * Saves the generated mask using [MaskExporter] and notifies the view model and
 * navigation controller.
 */
private fun saveMaskAndNotify(
    context: Context,
    renderer: VideoPaintRenderer,
    outFile: File,
    view: VideoPaintGLSurfaceView,
    viewModel: AlvoMexViewModel,
    navController: NavHostController?,
    videoPath: String
) {
    // Blocks to save mask
    MaskExporter.exportMask(
        ctx = context,
        srcFbo = renderer.maskFramebuffer,
        canvasSize = renderer.maskSize,
        outFile = outFile
    )

    // Once the mask is saved we want to navigate back to the main thread
    // before we update the view model and the navigation graph
    view.post { onMaskSaved(viewModel, outFile, navController, videoPath) }
}

/**
 * Updates the view model with the generated mask path and navigates onward.
 *
 * @param viewModel Shared [AlvoMexViewModel] instance.
 * @param outFile Saved mask file.
 * @param navController Navigation controller.
 * @param videoPath Source video path.
 */
private fun onMaskSaved(
    viewModel: AlvoMexViewModel,
    outFile: File,
    navController: NavHostController?,
    videoPath: String,
) {
    // The path is set before navigating so the effect selection screen can already read it from
    // the shared view model.
    viewModel.setMaskPath(outFile.absolutePath)
    // Uri.encode escapes the path into a single route segment. For example, "/sdcard/a b.mp4"
    // becomes "%2Fsdcard%2Fa%20b.mp4", so its slashes cannot split the route.
    navController?.navigate("effect_selection_screen/" + Uri.encode(videoPath))
}
