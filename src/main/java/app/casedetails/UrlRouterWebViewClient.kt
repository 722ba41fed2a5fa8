/*
 * Decides where link navigations inside a WebView go. Hosts of the app's own site are passed to
 * InAppUrlRouter. Deep-link hosts relaunch RootNavigationActivity with the URL. All other URLs are
 * handed to an external viewer. After each page finishes loading, a relayout is posted to the
 * view.
 */
package app.casedetails

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.learning.InAppUrlRouter
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.utils.Logger

class UrlRouterWebViewClient(private val context: Context) : WebViewClient() {
    /**
     * Because of contains and the $ anchor, the match is on the end of the host: one lowercase
     * alphanumeric label followed by this suffix.
     */
    private val pattern = Regex("[a-z0-9]+\\.casehub\\.example$")

    private val hostAsDeepLink = Regex("casehub\\.test-app\\.example$")

    private fun isDeepLink(request: WebResourceRequest?): Boolean {
        val host = request?.url?.host
        Logger.log("Host $host")
        // A null request, URL or host counts as not a deep link.
        return host?.contains(hostAsDeepLink) ?: false
    }

    private fun isOwnHostUrl(request: WebResourceRequest?): Boolean {
        val host = request?.url?.host
        // Besides the suffix pattern, one staging host is accepted by exact match.
        return (host?.contains(pattern) ?: false) || host.contentEquals("en.staging-casehub.example")
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        val url = request?.url.toString()

        // Returning true stops the WebView from loading the URL itself. Every non-empty URL
        // returns true, so only an empty URL is loaded in place.
        if (url.isNotEmpty()) {
            if (isOwnHostUrl(request)) {
                InAppUrlRouter.handleUrl(context, url)
            } else {
                Logger.log("Is not a CaseHub url. Might be a deep link")

                if (isDeepLink(request)) {
                    Logger.log("Is a deep link")
                    // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. The
                    // URL travels as an extra for the activity to read.
                    val intent = Intent(context, RootNavigationActivity::class.java)
                    intent.putExtra("branch", url)
                    intent.putExtra("branch_force_new_session", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    // Returning early keeps an external viewer from also opening the deep link.
                    return true
                }

                try {
                    val intent =
                        Intent(
                            Intent.ACTION_VIEW,
                            request?.url,
                        )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger.log("No browser installed", e)
                }
            }
            return true
        }
        return false
    }

    private fun relayoutView(view: WebView) {
        view.requestLayout()
        view.invalidate()
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        // post runs the relayout on the view's thread after the current work finishes.
        view?.post {
            relayoutView(view)
        }
    }
}
