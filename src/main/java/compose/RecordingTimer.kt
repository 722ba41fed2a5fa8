/*
 * Draws a full-width progress bar that fills in whole-second steps over durationMillis while
 * isRecording is true, then calls onFinished. The raw progress value is the target of a float
 * animation, so each one-second jump glides rather than snaps.
 */
package compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun RecordingTimer(
    durationMillis: Long = 20000L,
    isRecording: Boolean = false,
    onFinished: () -> Unit = {}
) {
    var progress by remember { mutableStateOf(0f) }
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        label = "Recording Progress"
    )

    // The effect is keyed on isRecording. Each change cancels any running loop and resets the bar
    // to zero, so turning recording off clears it.
    LaunchedEffect(isRecording) {
        progress = 0f

        if (!isRecording) return@LaunchedEffect

        // Advance the progress once per second until the whole duration has elapsed
        val totalSeconds = durationMillis / 1000
        // Integer division drops leftover milliseconds. For example, 20500 gives 20 steps of 1/20
        // each. Under 1000 ms gives 0, so the loop never runs and onFinished is never called.
        for (i in 1..totalSeconds) {
            delay(1000L.milliseconds)
            progress = i / totalSeconds.toFloat()

            // onFinished fires only after the final step, and not at all if the loop is cancelled
            // first.
            if (i == totalSeconds) {
                onFinished()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp, 0.dp)
    ) {
        LinearProgressIndicator(
            progress = animatedProgress,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
