/*
 * Sends the current mask path, when not null, to the active renderer by queuing a load on the
 * renderer's thread.
 */
package app.adjust

import androidx.compose.runtime.State
import effects.VideoPaintHolder

internal class RendererPathUpdater(private val pathState: State<String?>) {
    fun update() {
        pathState.value?.let { mskPath ->
            VideoPaintHolder.current()?.queueEvent { push(mskPath) }
        }
    }

    // Runs on the GL thread
    private fun push(mskPath: String) {
        VideoPaintHolder.current()?.renderer?.loadMaskImage(mskPath)
    }
}
