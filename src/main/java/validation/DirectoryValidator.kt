/*
 * Accepts a path only if it is an existing directory, writable by the app and inside app storage
 * according to PathGuard. A missing path fails the first check, so PathGuard is never reached for
 * it.
 */
package validation

import android.content.Context
import java.io.File
import security.PathGuard

/**
 * Checks a folder before files are written into it.
 */
object DirectoryValidator {

    /**
     * True when the path is a writable folder inside the app's own storage.
     */
    fun isValid(context: Context, path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory && dir.canWrite() && PathGuard.isWithinAppStorage(context, path)
    }
}
