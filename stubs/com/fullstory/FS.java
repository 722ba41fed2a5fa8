/*
 * Stand-in for FullStory's session recording SDK (com.fullstory:instrumentation), which no reachable
 * registry serves. Recording is not part of the app's behaviour: the calls the app makes do what the
 * instrumented Android call under them does (set the drawable, the web view client, log the message)
 * and the recording-only calls (addClass, trackWebView) do nothing.
 */
package com.fullstory;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.URLConnection;

public final class FS {
    private FS() {
    }

    /** Marks a view with a recording class (e.g. "fs-unmask"); nothing is recorded here. */
    public static void addClass(View view, String className) {
    }

    public static void log_e(String tag, String message) {
        Log.e(tag, message);
    }

    @SuppressWarnings("deprecation")
    public static Drawable Resources_getDrawable(Resources resources, int id) {
        return resources.getDrawable(id);
    }

    public static void Resources_setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }

    /** Lets the recorder see into a web view; nothing is recorded here. */
    public static void trackWebView(WebView webView) {
    }

    /**
     * Returns the connection unwrapped, whereas FullStory's SDK wraps it to record its network
     * traffic.
     */
    public static URLConnection urlconnection_wrapInstance(URLConnection connection) {
        return connection;
    }
}
