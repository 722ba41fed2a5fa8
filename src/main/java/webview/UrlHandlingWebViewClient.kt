package webview

import android.net.Uri
import app.learning.InAppWebViewClient

/**
 * WebView client that keeps the app's own pages in the WebView and hands every other link to
 * the given handler; a link without a URL is dropped.
 */
open class UrlHandlingWebViewClient(
    externalUrlsHandler: (Uri) -> Unit
) : InAppWebViewClient({ uri -> if (uri != null) externalUrlsHandler(uri) })
