package net.fenratix.android.media

import java.io.File
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile

/**
 * Implemented by the activities that host the capture screen; the capture screen hands every
 * photo, video and picked file to its host through this interface.
 */
interface MediaReceiver {
    /**
     * A photo was taken with the camera.
     */
    fun onMediaCaptured(caseFile: MutableCaseFile)

    /**
     * A photo or video was picked from the gallery; one call per picked item.
     */
    fun onCaseMediaCaptured(caseFile: MutableCaseFile)

    /**
     * A video was recorded. The position is where the host should place it among its files; -1
     * places it after the others.
     */
    fun onVideoCaptured(videoFile: File?, size: CaseFile.Size, position: Int = -1)

    /**
     * Sent before the picked items arrive, with how many onCaseMediaCaptured calls follow. Hosts
     * that take a single file ignore it.
     */
    fun onCaseMediaCount(count: Int) {}
}
