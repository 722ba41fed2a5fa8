package app.cases.ui

import app.video.effect.VideoRenderer.EncodeListener
import net.fenratix.android.cases.models.CaseFile

/**
 * Re-encodes a case video for export and reports the result to the listener.
 */
interface VideoProcessor {
    /**
     * Encodes the video at filePath turned by rotation degrees; the new file or the error goes to
     * listener.
     */
    fun encode(listener: EncodeListener, videoSize: CaseFile.Size, filePath: String, rotation: Int)

    /**
     * Frees what the processor holds; called when the view that owns it goes away.
     */
    fun release()
}
