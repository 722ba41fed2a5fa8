package camera

import net.fenratix.android.media.CameraFragment
import net.fenratix.android.media.MediaCaptureBase

/**
 * Makes the capture screen shown inside the camera activity.
 */
class MediaCaptureProvider {
    fun create(): MediaCaptureBase = CameraFragment()
}
