/*
 * Returns a File for a picked URI, copying the content into cache/picked when the URI is not
 * already a file. The copy's name joins the current time in milliseconds with the item's display
 * name, so picking the same item twice gives two separate files.
 */
package net.fenratix.android.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.net.toFile
import java.io.File
import java.io.FileOutputStream

/**
 * Turns a picked media URI into a local file the case file can be built from.
 */
object UriFileResolver {

    /**
     * File URIs are used as they are; content URIs are copied into the app cache under their
     * display name. Returns null when the content cannot be opened.
     */
    fun resolve(context: Context, uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // Nothing is copied, so the caller gets the original file.
            return uri.toFile()
        }
        val dir = File(context.cacheDir, "picked")
        dir.mkdirs()
        val target = File(dir, System.currentTimeMillis().toString() + "_" + displayName(context, uri))
        // A null stream gives a null result; exceptions from opening or copying are not caught
        // here.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // use closes both streams, even when the copy throws.
        input.use { source ->
            FileOutputStream(target).use { output -> source.copyTo(output) }
        }
        return target
    }

    private fun displayName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val name = cursor.getString(0)
                // Slashes are replaced so the name stays a single path segment inside the
                // directory.
                if (!name.isNullOrEmpty()) return name.replace('/', '_')
            }
        }
        // Without a display name, the URI's last segment is used, and "media" when there is none.
        return uri.lastPathSegment?.substringAfterLast('/') ?: "media"
    }
}
