/*
 * Keeps a web page's title, URL, content and WebView in Compose snapshot state so that reads
 * during composition recompose when they change.
 */
package app.camera

import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class WebPageState(
    webContent: ImageSource
) {
    var title: String? by mutableStateOf(null)
    var url: String? by mutableStateOf(null)
    var webContent by mutableStateOf(webContent)
    /**
     * A plain field, not snapshot state, so setSavedState triggers no recomposition.
     */
    private var savedState: Bundle? = null
    private var defaultTabState: Result by mutableStateOf(Result.Cancelled)
    private var errorMessage: String? by mutableStateOf(null)
    private val pendingResults = mutableStateListOf<Any>()
    var webView: WebView? by mutableStateOf(null)

    fun setSavedState(bundle: Bundle?) {
        savedState = bundle
    }
}
