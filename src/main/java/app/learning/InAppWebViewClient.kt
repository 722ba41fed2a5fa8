/*
 * Keeps WebView navigation on the app's own hosts and passes other URLs to onExternalUrl. The
 * first request to an own host is fetched through ApiHttpClient with authorization added and is
 * handed back to the WebView as HTML. Later requests load normally.
 */
package app.learning

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import net.fenratix.android.utils.ApiHttpClient

open class InAppWebViewClient(
    private val onExternalUrl: (Uri?) -> Unit
) : WebViewClient() {

    // Only the first request to an own host is intercepted.
    private var firstRequest = true

    private fun isInAppHost(request: WebResourceRequest?): Boolean {
        val host = request?.url?.host ?: return false
        val regex = "[a-z0-9]+\\.northwind\\.example$".toPattern()
        // matches needs the whole host to fit, so only a single letter-or-digit label before
        // northwind.example passes, plus one exact staging host.
        return (regex.toRegex().matches(host) || host.contentEquals("en.staging-northwind.example"))
    }

    private fun buildResponse(
        request: WebResourceRequest,
        apiClient: ApiHttpClient
    ): WebResourceResponse {
        val uri: Uri = request.url
        val response = apiClient.execute(apiClient.authorizeRequest(apiClient.toRequest(uri)))
        // With no response or no body, both encoding and data stay null.
        val encoding = response?.body?.contentType()?.charset()?.name()
        val data = response?.body?.byteStream()

        return WebResourceResponse(
            "text/html",
            encoding,
            data,
        )
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {

        val apiClient = ApiHttpClient()

        if (request == null || !firstRequest) return super.shouldInterceptRequest(view, request)

        return if (isInAppHost(request)) {
            val response = buildResponse(request, apiClient)
            // The flag is cleared only after an own-host request, so a foreign first request
            // leaves it set.
            firstRequest = false

            response
        } else {
            super.shouldInterceptRequest(view, request)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {

        // Stay within the app's own hosts
        val host = request?.url?.host
        if (host != null) {
            val regex = "[a-z0-9]+\\.northwind\\.example$".toPattern()
            if (regex.toRegex().matches(host) || host.contentEquals("en.staging-northwind.example")) {
                // Returning false lets the WebView load the page; the true below cancels the load
                // after the callback gets the URL.
                return false
            }
        }
        onExternalUrl(request?.url)
        return true
    }
}
