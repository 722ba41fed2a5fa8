package app.learning

import java.net.URI

/**
 * Opens a URI that the router has accepted as one of the app's own pages.
 */
interface UrlOpener {
    fun open(uri: URI)
}
