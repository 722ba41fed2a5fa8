/*
 * Starts WebViewActivity with the URI string and a header title as extras.
 */
package app.learning

import android.content.Context
import android.content.Intent
import java.net.URI
import net.fenratix.android.learning.WebViewActivity

/**
 * Opens URLs in a WebView Activity
 */
class WebViewUrlOpener(
    private val context: Context
) : UrlOpener {
    private var headerTitle = ""
    override fun open(uri: URI) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("uri", uri.toString())
        intent.putExtra("headerTitle", headerTitle)
        // The new-task flag lets startActivity work from a non-Activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
