package app.camera

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import kotlinx.coroutines.CoroutineScope

/**
 * A Saver for WebViewState.
 *
 * Persists the page title, the last loaded URL and the WebView's saved state bundle.
 */
private val WebViewStateSaver: Saver<WebViewState, Any> = mapSaver(
    save = { state ->
        val bundle = Bundle()
        state.webView?.saveState(bundle) // Save the WebView state to a Bundle

        mapOf(
            "pagetitle" to state.title,
            "lastloaded" to state.lastLoadedUrl,
            "bundle" to bundle
        )
    },
    restore = { saved ->
        WebViewState(ImageSource.EmptySource).apply {
            // Restore starts from an empty source, so after recreation the page comes back from
            // the saved bundle and last URL rather than the initial URL.
            title = saved["pagetitle"] as String?
            lastLoadedUrl = saved["lastloaded"] as String?
            savedState = saved["bundle"] as Bundle? // pass the bundle directly
        }
    }
)

/**
 * Remembers a WebViewState instance.
 *
 * @param url The initial URL to load.
 * @param additionalHttpHeaders Optional headers for the initial request.
 */
@Composable
fun rememberWebViewState(
    url: String, additionalHttpHeaders: Map<String, String> = emptyMap()
): WebViewState {
    // The state is created once per composition; later URL or header changes only replace
    // webContent.
    val webView =
        remember { WebViewState(ImageSource.UrlSource(url, additionalHttpHeaders)) }

    // Update WebContent if the URL changes
    webView.webContent = ImageSource.UrlSource(url, additionalHttpHeaders)

    return webView
}

@Composable
internal fun rememberWebViewNavigator(
    coroutineScope: CoroutineScope = rememberCoroutineScope()
): WebViewNavigator {
    // A new navigator is created only when the coroutine scope changes.
    return remember(coroutineScope) {
        WebViewNavigator(coroutineScope)
    }
}
