/*
 * Hosts a photo-only camera screen for documents and sends its outcome back to the calling screen.
 * On first creation, onCreate reads the back-press flag and installs the camera fragment as the
 * root. It also builds an UploadPresenter each time, which is attached in onResume and detached in
 * onPause. A saved photo is either handed to the presenter as the result or uploaded by it,
 * depending on an intent extra that createIntent can set. Captured media opens a
 * CaseDocumentFragment, and the cancel, confirm and document-picked callbacks set a result and
 * finish.
 */
package net.fenratix.android.media.document

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import java.io.File

import app.cases.ui.MediaKind

import lj.UploadCallbacks
import lj.UploadPresenter

import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.media.BaseCameraFragment
import net.fenratix.android.media.MediaBaseActivity
import net.fenratix.android.signup.CaseDocumentFragment

class UploadDocumentActivity : MediaBaseActivity(), UploadCallbacks {
    override fun onUploadStarted() {}
    override fun onRetry() {}
    override fun onProgress(p: Int) {}

    /**
     * Stays null until onCreate and is never cleared, so the safe calls below skip the presenter
     * only if a callback arrives before creation.
     */
    private var presenter: UploadPresenter? = null

    override val documentSource: MediaKind = MediaKind.DOCUMENT

    /**
     * Builds the same configuration as onCreate: a DOCUMENT-source camera fragment restricted to
     * photos.
     */
    override fun createMediaFragment(): BaseCameraFragment {
        val mediaFragment =
            BaseCameraFragment.newInstance(
                documentSource,
                false,
                null) as BaseCameraFragment
        mediaFragment.enablePhotoOnly()
        return mediaFragment
    }

    override fun onPhotoSaved(file: File) {

        // The extra defaults to false, so an intent from createIntent(context) without the flag
        // leads to an upload rather than a result.
        val setImageToResult = intent.getBooleanExtra("net.fenratix.android.media.KEY_SET_IMAGE_TO_RESULT", false)
        if (setImageToResult) {
            presenter?.setFileAsResult(file)
        } else {
            presenter?.uploadFile(file)
        }
    }

    override fun onVideoCaptured(file: File?, size: CaseFile.Size, position: Int) {

    }

    /**
     * Both capture callbacks show the same review fragment for the captured file.
     */
    override fun onMediaCaptured(caseFile: MutableCaseFile) {
        showFragment(CaseDocumentFragment.newInstance(caseFile, true))
    }

    override fun onCaseMediaCaptured(caseFile: MutableCaseFile) {
        showFragment(CaseDocumentFragment.newInstance(caseFile, true))
    }

    override fun onCancel() {
        // A custom code that differs from RESULT_OK and RESULT_CANCELED, so the caller can tell an
        // explicit cancel apart from a confirm or a plain back-out.
        setResult(6905)
        finish()
    }

    override fun onConfirm() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDocumentPicked(file: File) {
       val extras = Intent()
       // The caller reads the picked file's path from the "document" extra of the result intent.
       extras.putExtra("document", file.path)
       setResult(Activity.RESULT_OK,extras)
       finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is built only on first creation; after recreation the existing fragments
        // are restored instead of a second root being stacked.
        if (savedInstanceState == null) {
            fromBackPressed = intent.getBooleanExtra("net.fenratix.android.media.KEY_FROM_BACK_PRESSED", false)
            val mediaFragment =
                BaseCameraFragment.newInstance(
                    documentSource,
                    false,
                    null) as BaseCameraFragment
            mediaFragment.enablePhotoOnly()
            setRootFragment(mediaFragment)
        }

        // The presenter is created again on every onCreate, including after recreation.
        presenter = UploadPresenter()

    }

    override fun onPause() {
        super.onPause()
        // Detaching here and attaching in onResume means the presenter reaches this screen only
        // while it is in the foreground.
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()
        presenter?.attachView(this)
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, UploadDocumentActivity::class.java)
        }

        /**
         * Sets the flag that onPhotoSaved reads to choose between returning the file and uploading
         * it.
         */
        fun createIntent(context: Context, setImageToResult: Boolean): Intent {
            val intent = Intent(context, UploadDocumentActivity::class.java)
            intent.putExtra("net.fenratix.android.media.KEY_SET_IMAGE_TO_RESULT", setImageToResult)
            return intent
        }
    }
}
