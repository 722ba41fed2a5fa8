/*
 * Lets the user rotate an image in 90-degree steps and zoom or pan it in a TouchImageView, then
 * stores the result on a MutableCaseFile. Each rotation change is written to the case file at once
 * and the image is reloaded from it, so the view shows the file's rotation once loading finishes.
 * Cancelling writes originalRotation back. On done, the view's zoomed rect is converted and saved
 * as the source rect, the host case is updated, the listener is told and the back stack is popped.
 */
package net.fenratix.android.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fullstory.FS
import editing.MediaEditListener
import com.nostra13.universalimageloader.core.assist.FailReason
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.launch.verification.composable.element.MediaCameraActivity
import net.fenratix.android.utils.ProguardKeepForTesting
import net.fenratix.android.views.TouchImageView

/**
 * A fragment used to adjust how a image is cropped or rotated
 */
class MediaEditPositionImageFrag : MediaEditPositionFrag() {
    /**
     * Receives done and cancel results; in the MediaCameraActivity flow, cancelling reports here
     * instead of popping the back stack.
     */
    private var completeListener: MediaEditListener? = null
    private var hostActivity: AppCompatActivity? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_media_edit_position, null)
        val mainImageView = view.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
        val closeButton = view.findViewById<Button>(R.id.position_adjust_cancel_button)

        val doneButton = view.findViewById<Button>(R.id.position_adjust_done_button)
        val revertButton = view.findViewById<TextView>(R.id.position_adjust_revert)
        val rotateButton = view.findViewById<TextView>(R.id.position_adjust_rotate)

        // Start from the file's stored rotation so that revert and cancel can return to it; a null
        // file counts as 0.
        originalRotation = caseFile?.getRotation() ?: 0
        rotation = originalRotation

        caseFile?.let {
            val scaleType = if (it.isConstrainToSquare) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
            mainImageView?.scaleType = scaleType
        }

        closeButton.setOnClickListener { closeEditor() }

        doneButton.setOnClickListener { applyEdit() }

        revertButton.setOnClickListener { revertAdjustments() }

        rotateButton.setOnClickListener { rotateImage() }

        reloadImage()

        FS.addClass(view, "fs-unmask")
        FS.addClass(mainImageView, "fs-mask")
        return view
    }

    /**
     * Resets zoom to 1 and restores the starting rotation, then reloads so the view matches the
     * file again.
     */
    private fun revertAdjustments() {
        view?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)?.setZoom(1f)
        this.caseFile?.setRotation(originalRotation)
        reloadImage()
        rotation = originalRotation
    }

    private fun rotateImage() {
        // Steps through 0, 90, 180, 270 and back to 0; for example, 270 + 90 gives 360, which
        // wraps to 0.
        rotation += 90
        if (rotation == 360) {
            rotation = 0
        }
        this.caseFile?.setRotation(rotation)
        view
            ?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
            ?.invalidate()
        reloadImage()
    }

    private fun reloadImage() {
        // The bitmap goes into the image view only if the view still exists, and a failed load is
        // ignored, so the last image stays shown.
        this.caseFile?.loadImageWithOptions(object : MutableCaseFile.ResultListener {
            override fun onBitmapReady(bitmap: Bitmap) {
                view
                    ?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
                    ?.setImageBitmap(bitmap)
            }

            override fun onError(failReason: FailReason) {
            }
        }, CaseFileOptions(true)
        .withSourceRect(false))
    }

    override fun closeEditor() {
        // Same undo as the base, but a camera host closes the editor through the listener instead
        // of the back stack.
        this.caseFile?.setRotation(originalRotation)
        if (activity is MediaCameraActivity) {
            completeListener?.onEditCancelled()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    @get:ProguardKeepForTesting
    val adjustedImage: Bitmap
        get() {
            val mainImageView = view
                    ?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
            // Throws if the view is gone or its drawable is not a BitmapDrawable.
            return (mainImageView?.drawable as BitmapDrawable).bitmap
        }

    fun setCompleteListener(completeListener: MediaEditListener) {
        this.completeListener = completeListener
    }

    override fun applyEdit() {
        super.applyEdit()

        val imageView = view?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
        if (imageView != null) {
            val resultRect = imageView.zoomedRect
            // Snapshot of the unmapped rect: the cases below overwrite resultRect field by field,
            // so later fields must read the old values. The 1f - x flips treat coordinates as
            // fractions from 0 to 1.
            val fRect = RectF(resultRect)
            // Map the zoomed rect back onto the unrotated image
            when (caseFile?.getRotation()) {
                // Example: left 0.1, top 0.2, right 0.5, bottom 0.6 becomes left 0.2, right 0.6,
                // top 0.5, bottom 0.9, so width and height swap.
                90 -> {
                    resultRect.left = fRect.top
                    resultRect.right = resultRect.left!! + (fRect.bottom - fRect.top)
                    resultRect.top = 1f - fRect.right
                    resultRect.bottom = resultRect.top!! + (fRect.right - fRect.left)
                }
                // Mirrors both axes: the same rect becomes left 0.5, right 0.9, top 0.4, bottom
                // 0.8.
                180 -> {
                    resultRect.right = 1f - fRect.left
                    resultRect.left = 1f - fRect.right
                    resultRect.bottom = 1f - fRect.top
                    resultRect.top = 1f - fRect.bottom
                }
                // The same rect becomes left 0.4, top 0.1, bottom 0.5, right 0.8; any other
                // rotation leaves the rect unchanged.
                270 -> {
                    resultRect.left = 1f - fRect.bottom
                    resultRect.top = fRect.left
                    resultRect.bottom = fRect.right
                    resultRect.right = 1f - fRect.top
                }
            }

            caseFile?.setSourceRect(resultRect)
        }

        val caseFile = caseFile
        val activity = hostActivity
        if (activity is CaseMediaActivity && caseFile != null) {
            activity.currentCase.replaceFile(caseFile)
        }

        caseFile?.let { completeListener?.onEditComplete(it) }

        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            fragmentManager.popBackStack()
        }
    }

    companion object Factory {
        fun create(file: CaseFile): MediaEditPositionImageFrag {
            val fragment = MediaEditPositionImageFrag()
            fragment.caseFile = file.asMutable()
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws.
        hostActivity = context as AppCompatActivity
    }
}
