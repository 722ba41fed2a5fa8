/*
 * Edits a case file's contrast with a slider. The slider position maps to a contrast value, which
 * is previewed live. For non-image files the preview is set on the view directly; otherwise it
 * goes through a GPU contrast filter attached in onResume. The value is written back to the case
 * file only in saveAndExit.
 */
package net.fenratix.android.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.R

class ContrastEditFragment : AdjustSliderFragment() {
    /**
     * Working contrast value shared by the slider callback, the filter setup and the save step.
     */
    private var contrast: Float = 0.0f

    private var contrastFilter: GPUImageContrastFilter? = null

    override val fileOptions: CaseFileOptions
        get() = CaseFileOptions(true).withContrast(false)

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val options = super.createActionBarOptions()
        options.withTitle(getString(R.string.media_edit_contrast))
        return options
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val rv = super.createContentView(inflater, container, savedInstanceState)

        val seekBar = rv.findViewById<SeekBar>(R.id.slider_adjust_seekbar)

        // Without a case file the slider is left unconfigured and the edit is exited.
        if (caseFile == null) {
            exitEdit()
            return rv
        }

        contrast = caseFile.contrast

        // Seek bar progress is the contrast in thousandths
        seekBar.max = 4000
        // With a maximum of 4000 the slider spans contrast 0.0 to 4.0. For example, 1.5 gives
        // progress 1500, and toInt truncates any finer fraction.
        seekBar.progress = (contrast * 1000).toInt()

        return rv
    }

    override fun saveAndExit() {
        // Slider moves change only the preview and this field; this is where the case file
        // receives the value.
        caseFile.contrast = contrast

        val activity = activity
        if (activity is CaseMediaActivity)
            activity.logAction("Scene contrast", false)

        super.saveAndExit()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val view = requireView().findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)

        // Progress 1500 gives 1.5f. fromUser is ignored, so progress set in code also updates the
        // preview.
        contrast = progress / 1000.0f

        if (caseFile.isNonImage) {
            view.setContrast(contrast)
        } else {
            // contrastFilter stays null until onResume creates it, and the safe call then skips
            // the update.
            contrastFilter?.setContrast(contrast)
            view.redrawSurface()
        }
    }

    override fun onResume() {
        super.onResume()

        if (!caseFile.isNonImage) {
            val view = requireView().findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)
            // The filter starts at the current contrast and is kept so later slider changes adjust
            // it in place.
            view.setFilter(GPUImageContrastFilter(contrast)
                    .also { contrastFilter = it })
        }

        AnalyticsTracker.logScreen(activity, "Edit case - scene contrast")
        AnalyticsTracker.logPageView(activity, "Edit case - scene contrast")
    }

    companion object {
        fun newInstance(caseFile: CaseFile): AdjustSliderFragment {
            val fragment: AdjustSliderFragment = ContrastEditFragment()
            fragment.caseFile = caseFile.asMutable()
            return fragment
        }
    }
}
