package app.camera

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

class WebViewNavigator(
    private val coroutineScope: CoroutineScope
) {
    // Navigation events; the latest one is replayed to a new collector
    private val navigationEvents: MutableSharedFlow<Any> = MutableSharedFlow(replay = 1)
    /**
     * These flags are Compose state, so any composable that reads them recomposes when they
     * change.
     */
    var canGoBack: Boolean by mutableStateOf(false)
    var canGoForward: Boolean by mutableStateOf(false)
}
