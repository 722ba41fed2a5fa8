/*
 * Shows a web page inside the app under a toolbar, taking the address from the "uri" intent extra
 * and the toolbar text from "headerTitle". onCreate sets up the webView field, which every later
 * lifecycle method uses. URLs the client passes to its handler go to onExternalUrl, which opens
 * them in another app, and full-screen media swaps the WebView for fullscreen_container. Back
 * presses walk the page history first, and onDestroy wipes the WebView's data and cookies before
 * destroying it.
 */
package net.fenratix.android.learning

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import webview.UrlHandlingWebViewClient
import net.fenratix.android.R
import net.fenratix.android.utils.ApiHttpClient
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.MessageDialogs
import net.fenratix.android.utils.isNotNull

class WebViewActivity : AppCompatActivity() {

    private var uri: String? = null
    private var headerTitle: String? = null
    private lateinit var webView: WebView

    class ExternalLinkWebViewClient internal constructor(externalUrlsHandler: (Uri) -> Unit) :
        UrlHandlingWebViewClient(externalUrlsHandler)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        window.navigationBarColor = ContextCompat.getColor(this, R.color.fenratix_color_primary)
        /**
         * Passing false keeps light icons on the navigation bar, which is painted in the primary
         * color.
         */
        WindowCompat.getInsetsController(window, window.decorView).setAppearanceLightNavigationBars(false);

        uri = intent.getStringExtra("uri")
        webView = findViewById(R.id.webview_activity_webview)
        val webSettings: WebSettings = webView.settings
        /**
         * JavaScript and DOM storage are enabled. File URLs, content URIs and mixed HTTP content
         * inside HTTPS pages are all refused.
         */
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowContentAccess = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // Reduce WebView data persistence
        webSettings.saveFormData = false
        webSettings.savePassword = false

        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        webSettings.setGeolocationEnabled(false)

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.webViewClient = ExternalLinkWebViewClient(::onExternalUrl)
        webView.webChromeClient = object : WebChromeClient() {
            private var customView: View? = null
            // Runs when page content asks for full screen. The WebView is hidden, system bars hide
            // until swiped back in, and the supplied view fills fullscreen_container.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)

                webView.visibility = View.GONE
                val windowInsetsController =
                    WindowCompat.getInsetsController(this@WebViewActivity.window, this@WebViewActivity.window.decorView)
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
                customView?.let { oldView ->
                    (window.decorView as FrameLayout).removeView(oldView)
                }
                customView = view
                (findViewById<FrameLayout>(R.id.fullscreen_container)).apply {
                    removeAllViews()
                    addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
                    visibility = View.VISIBLE
                }
            }

            // Reverses onShowCustomView: the bars return, the container is emptied and hidden, and
            // the WebView shows again. customView is cleared so the next full-screen request
            // starts fresh.
            override fun onHideCustomView() {
                super.onHideCustomView()
                WindowCompat.getInsetsController(
                    this@WebViewActivity.window, this@WebViewActivity.window.decorView
                ).show(WindowInsetsCompat.Type.systemBars())
                findViewById<FrameLayout>(R.id.fullscreen_container).apply {
                    visibility = View.GONE
                    removeAllViews()
                }
                customView = null
                webView.visibility = View.VISIBLE
            }
        }

        headerTitle = intent.getStringExtra("headerTitle")
        var toolbar = findViewById<Toolbar>(R.id.tbWebView)
        toolbar.title = headerTitle
        toolbar.setNavigationOnClickListener { v: View? -> onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Disabling this callback before re-dispatching lets the next handler, by default
                // finishing the activity, take the press. Otherwise the dispatcher would call this
                // callback again. Re-enabling it lets later presses reach the page history.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    override fun onDestroy() {
        // clearCache(true) also deletes disk files. After destroy() the WebView cannot be used, so
        // nothing may touch webView afterwards.
        webView.apply {
            stopLoading()
            clearHistory()
            clearCache(true)
            clearFormData()
            removeAllViews()
            destroy()
        }
        // Clear cookies on destruction
        ApiHttpClient.WebViewCookieJar().clearCookies()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // pauseTimers acts on every WebView in the process, so it must stay paired with
        // resumeTimers in onResume.
        webView.onPause()
        webView.pauseTimers()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        webView.resumeTimers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Loads only while the WebView has no page, so coming back from the background keeps the
        // current page instead of reloading it.
        if (webView.url == null) {
            if (uri.isNotNull() && !uri!!.isBlank()) {
                webView.loadUrl(uri!!)
            } else {
                // With a missing or blank uri, a fallback page loads, the user sees an error
                // dialog and the cause is logged.
                webView.loadUrl("https://home.example")
                MessageDialogs.showMessage(this, "Error", "An unexpected error happened. Please try again.") { Unit }
                Logger.logError(" A null or blank url was passed to the WebView activity")
            }
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in whichever app handles it. If none does, startActivity
     * throws ActivityNotFoundException, the missing_browser message is shown and this activity
     * finishes.
     */
    fun onExternalUrl(uri: Uri?) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.missing_browser), Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
