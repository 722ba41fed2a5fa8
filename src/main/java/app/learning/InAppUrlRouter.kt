/*
 * Checks whether a URI is an https link to northwind.example or staging-northwind.example and, if
 * it is, passes it to a UrlOpener. handleUrl builds a WebViewUrlOpener for the given context and
 * reports whether the URL was opened.
 */
package app.learning

import android.content.Context
import java.net.URI

class InAppUrlRouter(
    private val inAppWebViewer: UrlOpener
) {

    private fun isInAppUrl(uri: URI): Boolean {
        return matchesInAppHost(uri)
    }

    fun matchesInAppHost(uri: URI): Boolean {
        if (!uri.isAbsolute) return false

        val url = uri.toURL()

        if (!url.protocol.contentEquals("https")) return false


        val host = uri.host ?: return false

        // The optional group allows one label before the domain, so "en.northwind.example" and
        // "northwind.example" match. "a.b.northwind.example" does not match, and neither do
        // uppercase hosts.
        val regex = "^([a-z0-9-]+\\.|)northwind\\.example$".toPattern()
        val stagingRegex = "^([a-z0-9-]+\\.|)staging-northwind\\.example$".toPattern()

        if (regex.toRegex().matches(host) ||
            stagingRegex.toRegex().matches(host)
        ) {
            return true
        }
        return false
    }

    /**
     * Open URI
     */
    fun open(uri: URI) {
        if (!isInAppUrl(uri)) {
            throw IllegalArgumentException("Not a Northwind URL")
        }

        inAppWebViewer.open(uri)
    }

    companion object {

        fun handleUrl(context: Context, url: String): Boolean {

            val opener = WebViewUrlOpener(context)

            val router = InAppUrlRouter(opener)

            val uri = URI.create(url)

            if (router.matchesInAppHost(uri)) {
                router.open(uri)
                return true
            }
            return false
        }
    }
}
