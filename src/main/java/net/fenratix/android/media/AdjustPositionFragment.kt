/*
 * Lets the user rotate a case image in 90-degree steps and pan or zoom it in a TouchImageView,
 * then stores the visible area as a crop on the case file. newInstance sets caseFile.
 * createContentView records the entry rotation, wires the buttons and draws the first preview.
 * Rotate and revert write caseFile.rotation and then re-render through loadPreview. Done maps the
 * zoomed rectangle into the file's rotation, stores it and hands the file on, while cancel
 * restores the entry rotation.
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import caseedit.EditCompleteListener
import com.nostra13.universalimageloader.core.assist.FailReason
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.launch.verification.composable.element.MediaCameraActivity
import net.fenratix.android.utils.ProguardKeepForTesting
import net.fenratix.android.views.TouchImageView

/**
 * Adjusts position, zoom and rotation of a case image.
 */
class AdjustPositionFragment : BaseCaseEditFragment() {

    /**
     * Set in onAttach by casting the context, so the fragment must be attached to an
     * AppCompatActivity or the cast throws.
     */
    private var hostActivity : AppCompatActivity ?= null
    /**
     * Optional; when null, the reset and update notifications are skipped.
     */
    private var onCompleteListener: EditCompleteListener? = null
    companion object {
        fun newInstance(file: CaseFile): AdjustPositionFragment {
            val frag = AdjustPositionFragment()
            // caseFile must be set here before the view is created; a fragment built any other way
            // keeps caseFile null, and every caseFile?. step skips.
            frag.caseFile = file.asMutable()
            return frag
        }
    }

    private fun revertAdjustments() {
        val touchImageView = view?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
        touchImageView?.setZoom(1f)
        caseFile?.rotation = initialRotation // revert caseFile rotation to what it was on entry
        loadPreview()
        rotation = 0 // rotation steps start over from zero
    }

    private fun rotateImage() {
        // Steps wrap after a full turn: 270 + 90 reaches 360 and resets to 0, so starting from 0,
        // 90, 180 or 270 keeps rotation among those four values.
        rotation += 90
        if ( rotation == 360 ) { rotation = 0 }
        caseFile?.rotation = rotation
        val touchImageView = view?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
        touchImageView?.invalidate()
        loadPreview()
    }

    /**
     * Produce and show the bitmap based on the selected options.
     */
    private fun loadPreview() {
        // The bitmap arrives through this callback and the image view is looked up only then, so a
        // result that comes after the view is gone is dropped; a failure leaves the current image
        // in place.
        val onResult = object : MutableCaseFile.ResultListener {
            override fun onBitmapReady(bitmap: Bitmap) {
                view?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
                    ?.setImageBitmap(bitmap)
            }
            override fun onError(failReason: FailReason) {
            }
        }
        caseFile?.loadImageWithOptions(onResult, CaseFileOptions(true).withSourceRect(false))

    }
        
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.frag_media_edit_position, null)
        val mainImage = root.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
        val cancelButton = root.findViewById<Button>(R.id.position_adjust_cancel_button)
        val doneButton = root.findViewById<Button>(R.id.position_adjust_done_button)

        // remember the rotation on entry so cancel and revert can restore it
        initialRotation = caseFile?.rotation ?: 0
        rotation = initialRotation

        caseFile?.run {
            // Square-constrained files are previewed cropped to fill the view; others are fitted
            // whole inside it.
            val defaultScaleType = if (isConstrainToSquare) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
            mainImage?.scaleType = defaultScaleType
        }

        // Cancel goes through onConfirm, which discards the rotation, and done goes through
        // onLeaveEdit, which saves the crop.
        cancelButton.setOnClickListener {  onConfirm() }
        doneButton.setOnClickListener { onLeaveEdit() }

        val revertButton = root.findViewById<TextView>(R.id.position_adjust_revert)
        revertButton.setOnClickListener { revertAdjustments() }

        val rotateImage = root.findViewById<TextView>(R.id.position_adjust_rotate)
        rotateImage.setOnClickListener { rotateImage() }

        loadPreview()

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as AppCompatActivity

    }

    /**
     * Reset the case file to the rotation it had on entry and leave the editor.
     */
    override fun onConfirm() {
        // Inside MediaCameraActivity the completion listener resets the edit state instead of this
        // fragment being popped off the back stack.
        caseFile?.rotation = initialRotation
        if (activity is MediaCameraActivity) {
            onCompleteListener?.resetEditFlags()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    @ProguardKeepForTesting
    fun getAdjustedImage(): Bitmap = (view?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
            ?.drawable as BitmapDrawable).bitmap

    fun setOnCompleteListener(completeListener: EditCompleteListener){
        onCompleteListener = completeListener
    }

    override fun onLeaveEdit() {
        super.onLeaveEdit()

        val mainImage = view?.findViewById<TouchImageView>(R.id.position_adjust_main_image_view)
        mainImage?.apply {
            var normalizedVisibleRect = zoomedRect

            // transform the visible rect to match the case file rotation
            val originalRect = RectF(normalizedVisibleRect)
            normalizedVisibleRect = when (caseFile?.rotation) {
                // Coordinates are fractions from 0 to 1, so mirroring uses 1 - x. For left 0.1,
                // top 0.2, right 0.5, bottom 0.6, a 90 rotation gives left 0.2, right 0.6, top
                // 0.5, bottom 0.9, and width and height swap.
                90 ->
                    normalizedVisibleRect.apply {
                        left = originalRect.top
                        right = originalRect.top + (originalRect.bottom - originalRect.top)
                        top = 1 - originalRect.right
                        bottom = top + (originalRect.right - originalRect.left)
                    }
                // Same example at 180: left 0.5, right 0.9, top 0.4, bottom 0.8, mirrored on both
                // axes.
                180 ->
                    normalizedVisibleRect.apply {
                        right = 1 - originalRect.left
                        left = 1 - originalRect.right
                        bottom = 1 - originalRect.top
                        top = 1 - originalRect.bottom
                    }
                // Same example at 270: left 0.4, top 0.1, bottom 0.5, right 0.8.
                270 ->
                    normalizedVisibleRect.apply {
                        left = 1 - originalRect.bottom
                        top = originalRect.left
                        bottom = originalRect.right
                        right = 1 - originalRect.top
                    }
                else -> {
                    // no transformation needed
                    normalizedVisibleRect
                }
            }

            // The crop is stored before the file is handed on below, so the host case and the
            // listener receive it.
            caseFile?.sourceRect = normalizedVisibleRect
        }

        // save case file
        if (hostActivity is CaseMediaActivity) {
            caseFile?.let { (hostActivity as CaseMediaActivity).currentCase.replaceFile(it) }
        }
        caseFile?.let { onCompleteListener?.onCaseUpdated(it) }
        fragmentManager?.popBackStack()
    }
}
