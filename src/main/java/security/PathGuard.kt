/*
 * Decides whether a path resolves inside one of the app's own storage folders by comparing the
 * canonical form of the path with the canonical form of each available root. Any failure to
 * resolve a path counts as outside.
 */
package security

import android.content.Context
import java.io.File

/**
 * Checks that a path lies inside the app's own storage (internal files, cache, data and the
 * app-specific external folders) before the video code writes or deletes there.
 */
object PathGuard {

    /**
     * Compares canonical paths, so ".." segments and symbolic links cannot lead outside the app
     * folders.
     */
    fun isWithinAppStorage(context: Context, path: String): Boolean {
        return try {
            val target = File(path).canonicalPath
            // listOfNotNull drops the external folders when they come back null because no
            // external storage is available.
            val roots = listOfNotNull(
                context.filesDir,
                context.cacheDir,
                context.dataDir,
                context.externalCacheDir,
                context.getExternalFilesDir(null)
            )
            roots.any { root ->
                val rootPath = root.canonicalPath
                // The separator stops a sibling such as files2 from matching files, while the root
                // folder itself still counts as inside.
                target == rootPath || target.startsWith(rootPath + File.separator)
            }
        } catch (e: Exception) {
            false
        }
    }
}
