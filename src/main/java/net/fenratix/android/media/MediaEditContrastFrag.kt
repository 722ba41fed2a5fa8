/*
 * Edits a case file's contrast with a slider and previews the change live, working on a mutable
 * copy of the file. onResume attaches a GPU contrast filter to the image view. onProgressChanged
 * updates either that filter or, for non-image files, the view's own contrast. applyChanges writes
 * the final value to the copy.
 */
package net.fenratix.android.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.FenraTixActionBar

class MediaEditContrastFrag : MediaEditSliderBaseFrag() {


    companion object {

        fun newInstance(file: CaseFile): MediaEditSliderBaseFrag {
            val frag = MediaEditContrastFrag()
            frag.caseFile = file.asMutable()
            return frag
        }
    }

    private var contrastFilter: GPUImageContrastFilter? = null

    private var contrastValue = 0f

    /**
     * Contrast is left out of these options; the slider's filter or the view's contrast supplies
     * it in the preview.
     */
    override fun getCaseFileOptions(): CaseFileOptions {
        return CaseFileOptions(true).withContrast(false)
    }

    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarConfig()
        config.withTitle(getString(R.string.media_edit_contrast))
        return config
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        val view = super.createContentView(inflater, container, bundle)
        val seekBar = view.findViewById<SeekBar>(R.id.slider_adjust_seekbar)
        if (caseFile == null) {
            closeEditor()
            return view
        }
        contrastValue = caseFile.contrast
        // Progress 0 to 4000 maps to contrast 0.0 to 4.0 in steps of 0.001; a stored contrast of
        // 1.25 starts the bar at 1250.
        seekBar.max = 4000
        seekBar.progress = (contrastValue * 1000).toInt()

        return view
    }


    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val imageView = requireView().findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)

        contrastValue = progress.toFloat() / 1000f
        // Non-image files take contrast directly on the view; images get it through the filter,
        // which exists only after onResume, so a change before that only redraws.
        if (caseFile.isNonImage) {
            imageView.setContrast(contrastValue)
        } else {
            if (contrastFilter != null) {
                contrastFilter!!.setContrast(contrastValue)
            }
            imageView.redrawSurface()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!caseFile.isNonImage) {
            // The filter starts at the current value so the preview matches the slider when the
            // screen resumes.
            contrastFilter = GPUImageContrastFilter(contrastValue)
            (requireView().findViewById<View>(R.id.slider_adjust_main_image_view) as CaseFileView).setFilter(contrastFilter!!)
        }
        AnalyticsTracker.trackScreen(activity, "Edit case - scene contrast")
        AnalyticsTracker.logScreen(activity, "Edit case - scene contrast")
    }


    override fun applyChanges() {
        // Writes the last slider value into the copy before the base class finishes applying.
        caseFile.contrast = contrastValue

        if (activity is CaseMediaActivity) {
            (activity as CaseMediaActivity).logAction("Scene contrast", false)
        }

        super.applyChanges()
    }
}
