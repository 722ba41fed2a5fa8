/*
 * Checks that a string is an http or https link, and opens a Uri in another app through an
 * ACTION_VIEW intent.
 */
package net.fenratix.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns

object UrlUtils {

    /**
     * True for an http or https web address.
     */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val scheme = Uri.parse(url).scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && Patterns.WEB_URL.matcher(url).matches()
    }
}

/**
 * Opens the link in the app that handles it (usually the browser); does nothing when no app can.
 */
fun openUri(uri: Uri, context: Context) {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    if (context !is android.app.Activity) {
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Logger.warn("No app to open $uri", e)
    }
}
