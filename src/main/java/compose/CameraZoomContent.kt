package compose

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable

// Pager with two pages.
internal val CameraZoomContent: @Composable () -> Unit = {
  CameraPager(pagerState = rememberPagerState(pageCount = { 2 }))
}
