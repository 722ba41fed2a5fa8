/*
 * Lets the user set a case file's brightness with a slider and previews the result live. The value
 * is kept in brightness, in the range -1 to 1, and mapped to and from seek bar positions 0 to
 * MAX_SIZE. For images, onResume installs a GPUImage brightness filter on the view, and slider
 * changes update that filter. For non-image files the view's own brightness is set instead. The
 * case file only receives the value in saveAndExit.
 */
package net.fenratix.android.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.FenraTixActionBar

class BrightnessFragment : AdjustSliderFragment() {
  private var brightness: Float = 0f
  private var brightnessFilter: GPUImageBrightnessFilter? = null

  override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
    val config: FenraTixActionBar.ActionBarConfig = super.createActionBarOptions()
    config.withTitle(getString(R.string.media_edit_brightness))
    return config
  }

  public override fun createContentView(
    inflater: LayoutInflater,
    container: ViewGroup,
    savedState: Bundle?
  ): View {
    val view: View = super.createContentView(inflater, container, savedState)
    brightness = caseFile.brightness

    //# Set slider position
    val seekBar: SeekBar = view.findViewById<View>(R.id.slider_adjust_seekbar) as SeekBar
    seekBar.setMax(MAX_SIZE)
    // Maps -1..1 onto 0..MAX_SIZE: a stored brightness of 0.5 gives 0.5 * 1000 + 1000 = 1500, and
    // 0 puts the thumb at the midpoint 1000.
    seekBar.setProgress((brightness * (MAX_SIZE / 2f) + MAX_SIZE / 2f).toInt())

    return view
  }

  public override val fileOptions: CaseFileOptions
    //!!! Remove all options that will get applied ONLY on save
    get() {
      val options = CaseFileOptions(true)
      return options.withBrightness(false)
    }

  /**
   * Reverses the mapping in createContentView: progress 1500 gives (1500 - 1000) / 1000 = 0.5 and
   * progress 0 gives -1; the subtraction is integer and the division is float.
   */
  public override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    //# Transform from
    //#   progress:   [0..MAX_SIZE]
    //# to:           [-1..1]
    brightness = ((progress - MAX_SIZE / 2) / (MAX_SIZE / 2f))

    //# Update case file
    val view: CaseFileView =
      requireView().findViewById<View>(R.id.slider_adjust_main_image_view) as CaseFileView
    if (caseFile.isNonImage) {
      //# Local brightness control for video
      view.setBrightness(brightness)
    } else {
      // brightnessFilter stays null until onResume creates it, so for an image a change that
      // arrives earlier only triggers a redraw.
      brightnessFilter?.setBrightness(brightness)
      view.redrawSurface()
    }
  }

  protected override fun saveAndExit() {
    caseFile.brightness = brightness
    val activity: FragmentActivity? = activity
    if (activity is CaseMediaActivity) {
      activity.logAction("Scene brightness", false)
    }
    super.saveAndExit()
  }

  //==== Resumption, will reconfigure image view ===========================
  public override fun onResume() {
    super.onResume()

    //# Setup filter
    if (!caseFile.isNonImage) {
      // A new filter is built from the current field on every resume, so the preview keeps the
      // slider value after the user returns to the screen.
      brightnessFilter = GPUImageBrightnessFilter(brightness)
      val view: CaseFileView =
        requireView().findViewById<View>(R.id.slider_adjust_main_image_view) as CaseFileView
      view.setFilter(brightnessFilter)
      view.redrawSurface()
    }

    //# Analytics
    AnalyticsTracker.logScreen(activity, "Edit case - scene brightness")
    AnalyticsTracker.sanitizeScreenName(activity, "Edit case - scene brightness")
  }

  companion object {
    //# Maximum seekBar value
    private const val MAX_SIZE: Int = 2000

    public fun create(caseFile: CaseFile): AdjustSliderFragment {
      val fragment: AdjustSliderFragment = BrightnessFragment()
      fragment.caseFile = caseFile.asMutable()
      return fragment
    }
  }
}
