/*
 * Lets the user rotate a video in 90 degree steps and choose a zoom area on a ScaleCaseFileView,
 * then writes both back to the case. createContentView records the starting rotation and wires
 * four buttons. Rotate and reset change rotation, caseFile and the view together, while confirm
 * runs applyEdit, which hands caseFile to the current case, sets its source rect from the view's
 * zoom rect and pops the fragment. The host activity must be a CaseMediaActivity, since onAttach
 * casts to it.
 */
package net.fenratix.android.media

import net.fenratix.android.utils.Logger

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.views.ScaleCaseFileView

class MediaEditPositionVideoFrag : MediaEditPositionFrag() {

    private var mediaActivity: CaseMediaActivity? = null

    private var caseView: ScaleCaseFileView? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_position_video, null)

        // originalRotation is the angle reset returns to; a null caseFile starts from 0.
        originalRotation = caseFile?.getRotation() ?: 0 // Save the original rotation
        rotation = originalRotation // Make note of current rotation (to add to)

        caseView = view.findViewById(R.id.scale_case_file)
        caseView?.setUpWithCaseFile(caseFile)

        // Cancel, confirm, reset and rotate buttons
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(::onCancelClicked)
        view.findViewById<View>(R.id.btn_achieved).setOnClickListener(::onConfirmClicked)
        view.findViewById<View>(R.id.btn_apply).setOnClickListener(::onResetClicked)
        view.findViewById<View>(R.id.btn_rotate).setOnClickListener(::onRotateClicked)
        return view
    }

    /**
     * Cancel goes through closeEditor and skips applyEdit, so the current case is not handed
     * caseFile from here.
     */
    private fun onCancelClicked(view: View) {
        closeEditor()
    }

    private fun onConfirmClicked(view: View) {
        applyEdit()
    }

    /** Restores the original rotation on the view and the case file. */
    private fun onResetClicked(view: View) {
        rotation = originalRotation
        caseView?.setVideoRotation(originalRotation)
        caseFile?.setRotation(originalRotation)
    }

    private fun onRotateClicked(view: View) {
        // Steps by 90 and wraps at 360, so 270 becomes 360 and then 0. The new angle is written to
        // caseFile right away, not only on confirm.
        rotation = rotation + 90
        if (rotation == 360) rotation = 0
        caseFile?.setRotation(rotation)
        Logger.debug("Current rotation ${rotation}")
        caseView?.setVideoRotation(rotation)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is any other activity.
        mediaActivity = context as CaseMediaActivity
    }

    override fun onPause() {
        super.onPause()
        caseView?.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        caseView?.resumePlayback()
    }

    override fun applyEdit() {
        super.applyEdit()
        caseFile?.let {
            // For the updated orientation
            mediaActivity?.getCurrentCase()?.replaceFile(it)

            // For an updated zoom rect
            it.setSourceRect(caseView?.getZoomRect())
        }

        // The pop runs even when caseFile is null and nothing was handed to the case.
        activity?.supportFragmentManager?.popBackStack()
    }

    companion object {
        fun newInstance(file: CaseFile) : MediaEditPositionVideoFrag {
            val fragment = MediaEditPositionVideoFrag()
            fragment.caseFile = file.asMutable()
            return fragment
        }
    }
}
