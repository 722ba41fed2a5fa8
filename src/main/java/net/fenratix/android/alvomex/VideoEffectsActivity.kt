/*
 * Hosts a Compose navigation graph for editing one video's effects. onCreate reads the path from
 * the intent and finishes at once when it is missing. Otherwise it starts on the selection screen,
 * with the path URL-encoded into the route. Every route carries the same path argument, and every
 * screen receives the same activity-scoped AlvoMexViewModel, so effect settings are kept while the
 * user moves between screens. All screens but the player also get the NavController.
 */
package net.fenratix.android.alvomex

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import alvomex.viewmodel.AlvoMexViewModel
import app.adjust.AdjustScreen
import app.adjust.BrightnessScreen
import app.adjust.ContrastScreen
import app.adjust.EffectSelectionScreen
import app.adjust.MaskScreen
import app.adjust.VideoPlayerScreen
import net.fenratix.android.alvomex.util.getStringExtraSafe

/**
 * Video effects editor. It opens the video given in the "video_path" extra on the effect
 * selection screen; the adjust, brightness, contrast and mask screens edit the shared effects,
 * and the player screen exports the result. The exported file comes back under
 * "result_video_path" with result code 100.
 */
class VideoEffectsActivity : ComponentActivity() {

    /**
     * Scoped to the activity by viewModels(), so all screens share one instance and it outlives
     * configuration changes.
     */
    private val viewModel: AlvoMexViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoPath = intent.getStringExtraSafe("video_path")
        // A null or empty path leaves nothing to edit, so the activity closes before any UI is
        // set.
        if (videoPath.isNullOrEmpty()) {
            finish()
            return
        }
        setContent {
            MaterialTheme {
                val navController = rememberNavController()
                // One argument list reused by every route; the path is declared as a plain string
                // that navigation reads back from the route.
                val pathArgument = listOf(navArgument("videoPath") { type = NavType.StringType })
                // Uri.encode keeps slashes in the path from being read as route separators. For
                // example, /sdcard/a.mp4 becomes %2Fsdcard%2Fa.mp4 and matches {videoPath} as one
                // segment.
                NavHost(
                    navController = navController,
                    startDestination = "effect_selection_screen/" + Uri.encode(videoPath)
                ) {
                    composable("effect_selection_screen/{videoPath}", arguments = pathArgument) { entry ->
                        EffectSelectionScreen(viewModel, navController, entry.arguments?.getString("videoPath"))
                    }
                    composable("adjust_effect_screen/{videoPath}", arguments = pathArgument) { entry ->
                        AdjustScreen(viewModel, navController, entry.arguments?.getString("videoPath"))
                    }
                    composable("brightness_effect_screen/{videoPath}", arguments = pathArgument) { entry ->
                        BrightnessScreen(viewModel, navController, entry.arguments?.getString("videoPath"))
                    }
                    composable("contrast_effect_screen/{videoPath}", arguments = pathArgument) { entry ->
                        ContrastScreen(viewModel, navController, entry.arguments?.getString("videoPath"))
                    }
                    composable("video_masking_screen/{videoPath}", arguments = pathArgument) { entry ->
                        MaskScreen(viewModel, navController, entry.arguments?.getString("videoPath"))
                    }
                    // The player screen is given only the view model and the path, with no
                    // NavController.
                    composable("video_player_screen/{videoPath}", arguments = pathArgument) { entry ->
                        VideoPlayerScreen(viewModel, entry.arguments?.getString("videoPath"))
                    }
                }
            }
        }
    }
}
