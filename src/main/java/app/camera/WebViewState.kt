/*
 * Holds a web view's state in Compose snapshot state, so composables that read the content, URL,
 * title or WebView recompose when any of them changes.
 */
package app.camera

import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Compose state of one web view: what it should show, the last URL it loaded and the page title.
 * The saved state bundle restores the WebView after recreation.
 */
class WebViewState(webContent: ImageSource) {
    var webContent: ImageSource by mutableStateOf(webContent)
    var lastLoadedUrl: String? by mutableStateOf(null)
    var title: String? by mutableStateOf(null)
    /**
     * A plain field, not snapshot state, so setting it causes no recomposition.
     */
    var savedState: Bundle? = null
    var webView: WebView? by mutableStateOf(null)
}
