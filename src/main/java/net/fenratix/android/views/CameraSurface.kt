/*
 * Shows a camera preview sized to the chosen preview's aspect ratio, and sets up the camera
 * whenever the surface appears or changes. onMeasure picks previewSize, and configurePreview, run
 * from the surface callbacks, applies it along with a matching picture size, rotation, focus mode
 * and display orientation, then starts the preview. The recording flag freezes previewSize and
 * skips reconfiguration, and the video flag changes the focus preference and silences the size
 * listener.
 */
package net.fenratix.android.views

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

class CameraSurface constructor(context: Context, attrs: AttributeSet) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    private val holder: SurfaceHolder = getHolder()

    private var isVideo: Boolean = false

    private var previewSize: Camera.Size? = null
    private var camera: Camera? = null
    private var cameraId: Int = 0
    private var listener: ((Int, Int) -> Unit)? = null
    /**
     * While true, onMeasure keeps the current previewSize and surfaceChanged leaves the running
     * preview alone.
     */
    private var isRecording: Boolean = false

    init {
        holder.addCallback(this)
    }

    // Returns the size whose height equals the target height, otherwise the closest one not above it.
    private fun chooseSize(sizes: List<Camera.Size>, width: Int, height: Int): Camera.Size? {
        // Both targets zero takes the first listed size, which throws on an empty list. Otherwise
        // sizes over 1536 on either side are skipped, only height is compared, and null comes back
        // if nothing fits. Example: target 1080 against heights 1200, 720 and 960 gives 960.
        if (width == 0 && height == 0) {
            return sizes[0]
        }
        var selectedSize: Camera.Size? = null
        var diff = Integer.MAX_VALUE
        var normalSize: Camera.Size? = null

        for (entry in sizes) {
            if (entry.width <= 1536 && entry.height <= 1536) {
                if (entry.height == height) {
                    normalSize = entry
                }
                if (normalSize != null) {
                    return normalSize
                }
                if (entry.height > height) {
                    continue
                }
                val newDiff = height - entry.height
                if (newDiff < diff) {
                    selectedSize = entry
                    diff = newDiff
                }
            }
        }
        return selectedSize
    }

    private fun updateFocusMode() {
        try {
            val params = camera!!.parameters
            val supportedFocusModes = params.supportedFocusModes
            val mode: String

            // Preference order is the continuous mode for photo or video, then auto, then fixed.
            // Any RuntimeException, including one from a null camera, is swallowed here.
            if (isVideo && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            } else if (!isVideo && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mode = Camera.Parameters.FOCUS_MODE_AUTO
            } else {
                mode = Camera.Parameters.FOCUS_MODE_FIXED
            }
            params.focusMode = mode
            camera!!.parameters = params
        } catch (e: RuntimeException) {

        }

    }

    @Throws(Exception::class)
    private fun configurePreview() {
        // Needs a non-null camera and a previewSize already set by onMeasure; otherwise this
        // throws and the surface callbacks only log it.
        camera!!.setPreviewDisplay(holder)
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val p = camera!!.parameters
        p.setRotation(info.orientation)
        p.setPreviewSize(previewSize!!.width, previewSize!!.height)
        val list = p.supportedPictureSizes
        // The picture size is matched against the preview's height.
        val pictureSize = chooseSize(list, previewSize!!.width, previewSize!!.height)
        p.setPictureSize(pictureSize!!.width, pictureSize.height)
        p.jpegQuality = 90
        // Parameters are written before updateFocusMode, which reads them back afresh, and the
        // preview starts only after everything is applied.
        camera!!.parameters = p
        updateFocusMode()
        setCameraDisplayOrientation(info)
        camera!!.startPreview()
    }

    private fun setCameraDisplayOrientation(info: Camera.CameraInfo) {
        val activity = context
        var rotation = 0
        if (activity is Activity) {
            rotation = activity.windowManager.defaultDisplay.rotation
        }
        var degrees = 0
        // A context that is not an Activity leaves rotation at 0.
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        var result: Int
        // Front camera: the sum is inverted to undo mirroring, e.g. sensor 270 and display 90 give
        // (270+90)%360 = 0, then 0. Back camera: sensor 90 and display 0 give 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360
        } else {
            result = (info.orientation - degrees + 360) % 360
        }
        camera!!.setDisplayOrientation(result)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)

        if (!isRecording) {
            try {
                // The view's width is passed as the target height, so a landscape preview size is
                // matched to a portrait view; on error the previous previewSize stays.
                previewSize = chooseSize(camera!!.parameters.supportedPreviewSizes, h, w)
            } catch (e: RuntimeException) {

            }

        }

        try {
            // Width follows the preview ratio at full height: 1280x720 and height 1920 give a
            // factor of about 1.78 and width 1080, and the listener gets 720 then 1280. Without a
            // previewSize the default measurement is used.
            val factor = previewSize!!.width.toFloat() / previewSize!!.height
            setMeasuredDimension((h / factor).toInt(), h)
            if (!isVideo && listener != null) {
                listener!!.invoke(previewSize!!.height, previewSize!!.width)
            }
        } catch (e: Exception) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            e.printStackTrace()
        }

    }

    fun setIsRecording(recording: Boolean) {
        isRecording = recording
    }

    fun setIsVideo(video: Boolean) {
        isVideo = video
        updateFocusMode()
    }

    fun setListener(sListener: (Int, Int) -> Unit) {
        listener = sListener
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (isRecording) {
            return
        }
        try {
            // The preview is stopped before reconfiguring; failures such as no running preview are
            // ignored.
            camera!!.setPreviewCallback(null)
            camera!!.stopPreview()
        } catch (ignore: Exception) {

        }

        try {
            configurePreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            configurePreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            // Only the preview callback and preview are stopped; the camera is not released here.
            camera!!.setPreviewCallback(null)
            camera!!.stopPreview()
        } catch (ignored: Exception) {

        }

    }

    companion object
}
