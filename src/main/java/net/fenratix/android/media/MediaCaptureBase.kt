/*
 * Defines the settings a host can apply to the capture screen, and leaves two BaseCameraFragment
 * callbacks empty so that media reach the host through MediaReceiver instead.
 */
package net.fenratix.android.media

/**
 * Base of the capture screen. The host sets the mode before the screen is shown: photo only,
 * profile photo (front camera, no video) or a custom title. Captured media reaches the host
 * through [MediaReceiver] rather than through the [BaseCameraFragment] callbacks.
 */
abstract class MediaCaptureBase : BaseCameraFragment() {

    /**
     * Sets the text shown as the screen title instead of the default one.
     */
    abstract fun setCustomTitle(title: String)

    /**
     * Switches the screen to profile photo mode: front camera, photos only.
     */
    abstract fun enableProfileMode()

    /**
     * Called as soon as a picked item is being read, before it is resolved to a file.
     */
    protected open fun onMediaSelected() {}

    /**
     * Left empty, so a file URI reported through this callback reaches no one.
     */
    override fun onFileCaptured(fileUri: String) {}

    /**
     * Also empty; subclasses override it only when they need to react to the end of a capture.
     */
    override fun onCaptureFinished() {}
}
