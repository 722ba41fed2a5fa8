/*
 * Shows a single screen that starts exporting the video at the given path once and reports how it
 * went. Processing and error state come from the view model's LiveData; a one-time effect starts
 * the transformation through a private helper. The helper returns the finished path to the hosting
 * Activity and closes it. A dialog appears whenever the view model holds an error; it is either a
 * success notice or a failure with a way back.
 */
package app.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import net.fenratix.android.utils.Logger
import net.fenratix.android.alvomex.util.ErrorState
import net.fenratix.android.alvomex.util.toUserMessage
import alvomex.viewmodel.AlvoMexViewModel

/**
 * VideoPlayerScreen
 * Starts processing of the given video and shows its progress and result.
 *
 * @param viewModel The ViewModel instance for video processing and state management.
 * @param outputPath The path of the video to process.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoPlayerScreen(
    viewModel: AlvoMexViewModel,
    outputPath: String?,
) {
    // This context is also handed to startProcessing, which casts it to Activity to return the
    // result, so the screen must be hosted directly by an Activity.
    val context = LocalContext.current

    // Collect UI state from ViewModel
    val error by viewModel.error.observeAsState()
    val processing by viewModel.processing.observeAsState(false)

    // processStarted lives in remember, so it resets after a configuration change; the view model
    // outlives it and still reports the running export then, so the effect does not start a second
    // transformation. After the process was killed neither is left and the export starts again.
    var processStarted by remember { mutableStateOf(false) }

    // Start processing when screen is first displayed
    LaunchedEffect(Unit) {
        // The check reads the LiveData value directly instead of the observed state. On the first
        // composition, observeAsState can still hold its initial false while an export is already
        // running.
        if (!processStarted && viewModel.processing.value != true) {
            processStarted = true
            startProcessing(outputPath, viewModel, context)
        }
    }

    // Copying the delegated states into local vals lets Kotlin smart-cast currentError to
    // ErrorState.ProcessingError further down, which delegated properties do not allow.
    val currentProcessing = processing
    val currentError = error

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        TopAppBar(
            title = { Text("Video Player") },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
                titleContentColor = MaterialTheme.colorScheme.onSurface
            )
        )

        // weight(1f) gives this box all the height left under the app bar, so the status text sits
        // centred in the remaining space.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Processing completed or minimal state
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                if (currentProcessing) {
                    // Simple processing indicator
                    Text(
                        text = "Processing video...",
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // No progress value is passed, so the bar is indeterminate and only signals
                    // that work is ongoing.
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                        color = MaterialTheme.colorScheme.primary,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                } else {
                    // Processing completed
                    if (currentError != null) {
                        Text(
                            text = "Processing completed",
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleLarge
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        Text(
                            text = "Ready to view your video!",
                            color = MaterialTheme.colorScheme.primary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    } else {
                        // This text is also what stays on screen when outputPath is null, because
                        // no export starts and neither processing nor an error is ever set here.
                        Text(
                            text = "Preparing video...",
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    }

    // Error handling with smart button logic
    if (currentError != null) {
        // Some outcomes arrive as a ProcessingError whose message marks success. For example,
        // "Video exported successfully" makes successMessage true and isErrorState false. The
        // dialog then reads "Processing Complete" and shows no Go Back button.
        val successMessage =
            currentError is ErrorState.ProcessingError &&
                    (currentError.message.contains("successfully") ||
                     currentError.message.contains("simplified"))

        // Error states of any other subtype leave both flags false, so they get the "Processing
        // Error" title but, like successes, only the OK button.
        val isErrorState =
            currentError is ErrorState.ProcessingError &&
                    !successMessage

        // Both dismissing and OK clear the error, and the dialog disappears because it is drawn
        // only while currentError is non-null.
        AlertDialog(
            onDismissRequest = {
                viewModel.clearError()
            },
            title = {
                Text(
                    text = if (successMessage) "Processing Complete" else "Processing Error",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleLarge
                )
            },
            text = {
                Text(
                    text = currentError.toUserMessage(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.clearError()
                }) {
                    Text("OK")
                }
            },
            // Only a real failure offers leaving the screen
            dismissButton = if (isErrorState) {
                {
                    // This button finishes the Activity without calling setResult, so the caller
                    // receives the default canceled result rather than a video path. If the
                    // context is not an Activity, the cast throws, the exception is only logged
                    // and the screen stays open.
                    Button(
                        onClick = {
                            viewModel.clearError()
                            try {
                                (context as Activity).finish()
                            } catch (e: Exception) {
                                Logger.log("Error finishing activity: ${e.message}")
                            }
                        }
                    ) {
                        Text("Go Back")
                    }
                }
            } else null,
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    }
}

/**
 * Starts the video processing with the given output path and context.
 * @param outputPath The path of the video to process.
 * @param viewModel The ViewModel instance to use for processing.
 * @param context The context, expected to be the hosting Activity.
 */
private fun startProcessing(
    outputPath: String?,
    viewModel: AlvoMexViewModel,
    context: Context
) {
    if (outputPath != null) {
        // The path string is parsed as a URI, so a plain file path or a content URI string are
        // both accepted here.
        val mediaItem = MediaItem.fromUri(outputPath)
        // The first callback receives the exported file's path and the second an error state; both
        // are invoked by the view model.
        viewModel.transformMediaItem(
            context,
            mediaItem,
            { outputPath ->
                Logger.log("Transformed video saved at: $outputPath")
                // A failed cast or finish lands in the catch below, and then the screen stays open
                // with nothing returned to the caller.
                try {
                    val activity = context as Activity
                    val resultIntent = Intent().apply {
                        // The caller finds the exported path in the result intent under this key.
                        putExtra("result_video_path", outputPath)
                    }
                    // setResult has to run before finish so the result code 100 and the intent
                    // reach the launching Activity.
                    activity.setResult(100, resultIntent)
                    activity.finish()
                } catch (e: Exception) {
                    Logger.log("Error returning result: ${e.message}")
                }
            },
            { state ->
                Logger.log("Video processing failed: ${state.toUserMessage()}")
            }
        )
    } else {
        // Only a log entry is written here and nothing is reported to the view model, so the UI
        // gets no error dialog for a missing path.
        Logger.log("MediaItem is null, cannot process video")
    }
}
