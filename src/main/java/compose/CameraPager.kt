/*
 * Lays out the camera capture controls as pages of a horizontal pager driven by the caller's
 * PagerState. Page 0 holds a single shutter button, and every other page holds a record and stop
 * pair. The composables keep no state of their own: each button only calls back, so whether a
 * recording is running is known only to the caller.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Capture buttons of the camera screen, one pager page per capture type: page 0 takes a picture,
 * page 1 starts and stops a video recording.
 */
@Composable
fun CameraPager(
    onTakePicture: () -> Unit = {},
    onStartRecording: () -> Unit = {},
    onStopRecording: () -> Unit = {},
    pagerState: PagerState
) {
    // The pager takes its page count from pagerState. Each page fills the width and centres its
    // buttons.
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth()) { page ->
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Any page other than 0 gets the recording buttons, so a PagerState with more than two
            // pages repeats them.
            if (page == 0) {
                SingleActionPage(onTakePicture)
            } else {
                TwoActionPage(onStartRecording, onStopRecording)
            }
        }
    }
}

/**
 * A single round shutter button.
 */
@Composable
fun SingleActionPage(onClick: () -> Unit) {
    // A 72dp white circle is drawn behind the icon through background with CircleShape.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(72.dp)
            .background(Color.White, CircleShape)
    ) {
        // The camera icon is drawn black on the white circle.
        Icon(Icons.Default.Camera, "Take picture", tint = Color.Black)
    }
}

/**
 * A record button and a stop button side by side.
 */
@Composable
fun TwoActionPage(onStart: () -> Unit, onStop: () -> Unit) {
    // The two buttons sit 24dp apart and are vertically centred in the row.
    Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
        // Both buttons are always shown and enabled, and nothing here tracks whether a recording
        // is running.
        IconButton(
            onClick = onStart,
            modifier = Modifier
                .size(72.dp)
                .background(Color.White, CircleShape)
        ) {
            // The record button uses a red dot icon, which sets it apart from the black stop icon.
            Icon(Icons.Default.FiberManualRecord, "Start recording", tint = Color.Red)
        }
        IconButton(
            onClick = onStop,
            modifier = Modifier
                .size(72.dp)
                .background(Color.White, CircleShape)
        ) {
            Icon(Icons.Default.Stop, "Stop recording", tint = Color.Black)
        }
    }
}
