/*
 * Shares the layout, preview and exit paths of editors that tune a case file with a seek bar.
 * Subclasses supply fileOptions for the preview and implement onProgressChanged, since this
 * fragment is the seek bar's listener. caseFile must be assigned before the view is created.
 * onResume registers the seek bar listener and resumes preview playback, and onPause pauses
 * playback. Done saves through saveAndExit, while cancel and the close action leave through
 * exitEdit or reset the edit state inside MediaCameraActivity.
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
import caseedit.EditCompleteListener
import com.google.android.material.button.MaterialButton
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.launch.verification.composable.element.MediaCameraActivity
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

/**
 * Base fragment for adjusting a case file with a seek bar.
 */
abstract class AdjustSliderFragment : FenraTixBaseFragment(), SeekBar.OnSeekBarChangeListener, ServerButtonListener {

    /**
     * lateinit, so reading it in createContentView before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var caseFile : MutableCaseFile

    private var onCompleteListener: EditCompleteListener? = null
    private var hostActivity : AppCompatActivity ?= null
    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarOptions()
        config.leftButtonText = "{md-close}"

        return config
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedState: Bundle?): View {
        val root = inflater.inflate(R.layout.frag_media_edit_slider, container, false)

        val cancelButton  = root.findViewById<MaterialButton>(R.id.slider_adjust_cancel_button)
        val previewImage = root.findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)
        val doneButton = root.findViewById<Button>(R.id.slider_adjust_done_button)
        // Subclasses choose which options render the preview, through fileOptions.
        previewImage.setCaseFile(caseFile, fileOptions)

        cancelButton.setOnClickListener { exitEdit() }
        doneButton.setOnClickListener { saveAndExit() }

        return root
    }

    abstract val fileOptions: CaseFileOptions

    fun setOnCompleteListener(newListener: EditCompleteListener){
        onCompleteListener = newListener
    }

    override fun onRightActionClick(rightButton: ServerButton) { }

    override fun onTitleClick() {}

    protected open fun exitEdit() {
        // Inside MediaCameraActivity the completion listener resets the edit state and the
        // fragment is not popped here; elsewhere it is popped without saving.
        if (hostActivity is MediaCameraActivity) {
            onCompleteListener?.resetEditFlags()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    protected open fun saveAndExit() {
        // The edited file replaces its entry in the host's current case only when the host is a
        // CaseMediaActivity; the listener, if set, is notified either way.
        if (hostActivity is CaseMediaActivity) {
            (hostActivity as CaseMediaActivity).currentCase.replaceFile(caseFile)
        }

        onCompleteListener?.onCaseUpdated(caseFile)
        hostActivity?.supportFragmentManager?.popBackStack()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as AppCompatActivity
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)?.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        val seekBar = view?.findViewById<SeekBar>(R.id.slider_adjust_seekbar)
        val videoView = view?.findViewById<CaseFileView>(R.id.slider_adjust_main_image_view)
        seekBar?.setOnSeekBarChangeListener(this)
        videoView?.resumePlayback()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) { }

    override fun onStopTrackingTouch(seekBar: SeekBar) { }

    override fun onLeftActionClick(leftButton: ServerButton) {
        // This check repeats the one in exitEdit, so both branches end the same way unless a
        // subclass overrides exitEdit.
        if (hostActivity is MediaCameraActivity) {
            onCompleteListener?.resetEditFlags()
        } else {
            exitEdit()
        }
    }
}
