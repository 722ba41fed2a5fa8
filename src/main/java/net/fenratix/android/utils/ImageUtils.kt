/*
 * Kotlin image loading helpers built on Coil's ImageView.load. The two ImageView extensions
 * delegate to loadImage, which handles an empty url itself and otherwise starts a request.
 */
package net.fenratix.android.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil.load
import net.fenratix.android.R

// Loading of remote images into image views, through the app's shared image loader
// (App.getImageLoader), whose HTTP client sends the auth headers.

/**
 * Loads [url] into [view]; the placeholder, when given, shows while loading and on failure. A null
 * or empty url only shows the placeholder (or clears the view).
 */
fun loadImage(view: ImageView, url: String?, @DrawableRes placeholder: Int? = null) {
    if (url.isNullOrEmpty()) {
        // No request is started here, and clearing the drawable stops the view from keeping its
        // previous image.
        if (placeholder != null) view.setImageResource(placeholder) else view.setImageDrawable(null)
        return
    }
    view.load(url, App.getImageLoader()) {
        // Without a placeholder, no placeholder or error image is set on the request.
        if (placeholder != null) {
            placeholder(placeholder)
            error(placeholder)
        }
    }
}

/**
 * Passes no placeholder, so a null or empty url leaves the view cleared.
 */
fun ImageView.loadImage(url: String?) {
    loadImage(this, url, null)
}

/**
 * A user's picture; the user placeholder shows while loading, on failure and when there is no
 * picture.
 */
fun ImageView.loadProfileImage(url: String?, @DrawableRes placeholder: Int = R.drawable.placeholder_user_thumb) {
    loadImage(this, url, placeholder)
}
