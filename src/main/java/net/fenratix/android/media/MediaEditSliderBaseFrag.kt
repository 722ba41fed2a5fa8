/*
 * Base for slider-driven edits of a MutableCaseFile: it shows the file in a CaseFileView with
 * options each subclass supplies, and it wires the cancel and done buttons. The seek bar is hooked
 * to this fragment on every resume, while subclasses handle onProgressChanged. Playback in the
 * view resumes and pauses with the fragment. Done puts the file into the host case when the host
 * is a CaseMediaActivity, tells the listener and pops the back stack. Cancel reports to the
 * listener in the MediaCameraActivity flow and otherwise just pops.
 */
package net.fenratix.android.media

import listeners.ServerButtonListener
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import editing.MediaEditListener
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.launch.verification.composable.element.MediaCameraActivity
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.FenraTixActionBar.ActionBarConfig
import net.fenratix.android.views.ServerButton

abstract class MediaEditSliderBaseFrag : FenraTixFragment(), SeekBar.OnSeekBarChangeListener, ServerButtonListener {
    /**
     * Must be set before the view is created; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var caseFile: MutableCaseFile
    /**
     * Set in onAttach; its type decides how cancel and done report.
     */
    private var hostActivity: AppCompatActivity? = null
    private var listener: MediaEditListener? = null


    override fun createActionBarConfig(): ActionBarConfig {
            val config = super.createActionBarConfig()

            config.leftButtonText = "{md-close}"

            return config
        }

    abstract fun getCaseFileOptions(): CaseFileOptions

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_media_edit_slider, container, false)
        val closeButton = view.findViewById<MaterialButton>(R.id.slider_adjust_cancel_button)
        val mainImageView = view.findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)
        val doneButton = view.findViewById<Button>(R.id.slider_adjust_done_button)
        mainImageView.setCaseFile(caseFile, getCaseFileOptions())


        closeButton.setOnClickListener { closeEditor() }
        doneButton.setOnClickListener { applyChanges() }


        return view
    }

    fun setListener(newListener: MediaEditListener) {
        listener = newListener
    }

    /**
     * In the camera flow this calls the listener directly, bypassing any closeEditor override;
     * otherwise it goes through closeEditor.
     */
    override fun onLeftActionClick(leftButton: ServerButton) {
        if (hostActivity is MediaCameraActivity) {
            listener?.onEditCancelled()
        } else {
            closeEditor()
        }
    }

    protected open fun closeEditor() {
        if (hostActivity is MediaCameraActivity) {
            listener?.onEditCancelled()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }
    /**
     * Unlike cancel, done pops the host's back stack even in the camera flow, after the listener
     * has run.
     */
    protected open fun applyChanges() {
        val activity = hostActivity
        if (activity is CaseMediaActivity) {
            activity.currentCase.replaceFile(caseFile)
        }
        listener?.onEditComplete(caseFile)
        hostActivity?.supportFragmentManager?.popBackStack()
    }

    override fun onRightActionClick(rightButton: ServerButton) {}
    override fun onTitleClick() {}

    /**
     * Only onProgressChanged is left to subclasses.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not an AppCompatActivity.
        this.hostActivity = context as AppCompatActivity
    }

    override fun onResume() {
        super.onResume()

        val seekBar = view?.findViewById<SeekBar>(R.id.slider_adjust_seekbar)
        val mainImageView = view
            ?.findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)

        // Attached here rather than in createContentView, so the listener is set again each time
        // the fragment resumes.
        seekBar?.setOnSeekBarChangeListener(this)

        mainImageView?.resumePlayback()
    }

    override fun onPause() {
        super.onPause()

        val mainImageView = view
            ?.findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)
        mainImageView?.pausePlayback()
    }
}
