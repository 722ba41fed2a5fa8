/*
 * Slider screen that adjusts the brightness of a case file. It works on the MutableCaseFile from
 * newInstance and maps brightness to SeekBar progress. It previews each change live, through a GPU
 * brightness filter for images or the view's own method for non-images. The file is only changed
 * in applyChanges.
 */
package net.fenratix.android.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.FenraTixActionBar

class MediaEditBrightnessFrag : MediaEditSliderBaseFrag() {
    private var brightness = 0F
    private var filter: GPUImageBrightnessFilter? = null

    override fun getCaseFileOptions(): CaseFileOptions = CaseFileOptions(true)
                .withBrightness(false)

    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarConfig()
        config.withTitle(getString(R.string.media_edit_brightness))
        return config
    }

    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedInstanceState: Bundle?
    ): View {
        val rootView = super.createContentView(inflater, container, savedInstanceState)

        // The slider starts from the file's saved brightness.
        brightness = caseFile!!.brightness

        val seekBar = rootView.findViewById<SeekBar>(R.id.slider_adjust_seekbar)
        // Maps brightness from -1 to 1 onto progress 0 to 2000, in steps of 0.001. For example,
        // 0.25 becomes 1250 and 0 becomes 1000.
        seekBar.max = 2000
        seekBar.progress = (brightness * 1000 + 1000).toInt()

        return rootView
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // This is the inverse mapping. Progress 1250 gives (1250 − 1000) / 1000 = 0.25, and 0
        // gives −1.
        brightness = (progress - 1000) / 1000.0f

        val imageView = requireView().findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)

        if (caseFile!!.isNonImage) {
            imageView.setBrightness(brightness)
        } else {
            // filter is created only in onResume, so before that the safe call skips it.
            filter?.setBrightness(brightness)
            imageView.redrawSurface()
        }
    }

    override fun onResume() {
        super.onResume()

        // The filter is rebuilt on every resume from the current field value, so the slider's
        // value carries over after a pause.
        if (!caseFile!!.isNonImage) {
            filter = GPUImageBrightnessFilter(brightness)
            val imageView = requireView().findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)
            imageView.setFilter(filter)
            imageView.redrawSurface()
        }

        AnalyticsTracker.logScreenView(getActivity(), "Edit case - scene brightness")
        AnalyticsTracker.setCurrentScreen(getActivity(), "Edit case - scene brightness")
    }

    override fun applyChanges() {
        // Until this point the new value lives only in the brightness field.
        caseFile!!.brightness = brightness
        val hostActivity = getActivity()
        if (hostActivity is CaseMediaActivity)
            hostActivity.logAction("Scene brightness", false)

        super.applyChanges()
    }

    companion object {
        fun newInstance(file: CaseFile): MediaEditSliderBaseFrag? {
            val frag = MediaEditBrightnessFrag()
            // The fragment edits the object returned by asMutable.
            frag.caseFile = file.asMutable()
            return frag
        }
    }
}
