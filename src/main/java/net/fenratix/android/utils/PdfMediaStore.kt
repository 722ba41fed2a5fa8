/*
 * Saves, finds and deletes PDFs in the shared MediaStore. The Downloads collection is used from
 * Android Q and the external Files collection on older versions. Display names are always stored
 * and searched with a ".pdf" suffix, so savePdf and findPdfUri take the bare name.
 */
package net.fenratix.android.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object PdfMediaStore {

    fun savePdf(context: Context, inputStream: InputStream, displayName: String): Uri? {
        val resolver = context.contentResolver
        val cv = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "$displayName.pdf")
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            // From Q the file goes under Downloads/Clinio/pdfs and is marked pending so other apps
            // do not see it half-written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Clinio/pdfs")
                put(MediaStore.Downloads.IS_PENDING, 1)
            }
        }

        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Downloads.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Files.getContentUri("external")
        }

        var uri: Uri? = null
        var outputStream: OutputStream? = null
        return try {
            uri = resolver.insert(collection, cv)
            // A null insert means the row could not be created, and null is returned before any
            // stream is opened.
            if (uri == null) return null

            outputStream = resolver.openOutputStream(uri)
            inputStream.copyTo(outputStream!!)

            // Clearing IS_PENDING after the copy publishes the finished file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cv.clear()
                cv.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, cv, null, null)
            }

            uri
        } catch (e: IOException) {
            // On an IOException the half-written row is removed. Other exception types are not
            // caught and propagate after finally runs.
            if (uri != null) {
                resolver.delete(uri, null, null)
            }
            net.fenratix.android.utils.Logger.error("Failed to save PDF stream to MediaStore: ${e.message}")
            null // Return null to indicate failure
        } finally {
            // The output stream is closed on every path. The input stream is left to the caller.
            outputStream?.close()
        }
    }

    /**
     * Finds an existing PDF by its display name.
     * @return The Uri if found, otherwise null.
     */
    fun findPdfUri(context: Context, displayName: String): Uri? {
        val resolver = context.contentResolver
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Downloads.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Files.getContentUri("external")
        }

        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf("$displayName.pdf")

        // Only the first matching row is used when several files share the name.
        resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val id = cursor.getLong(idColumn)
                // For example, id 42 gives the collection URI with "/42" appended.
                return Uri.withAppendedPath(collection, id.toString())
            }
        }
        return null
    }

    /**
     * Deletes a PDF file from the MediaStore.
     * @return True if the deletion was successful, false otherwise.
     */
    fun deletePdf(context: Context, uri: Uri): Boolean {
        return try {
            // True only when at least one row was deleted. Exceptions are logged and reported as
            // false.
            context.contentResolver.delete(uri, null, null) > 0
        } catch (e: Exception) {
            net.fenratix.android.utils.Logger.error("Failed to delete PDF from MediaStore: ${e.message}")
            false
        }
    }
}
