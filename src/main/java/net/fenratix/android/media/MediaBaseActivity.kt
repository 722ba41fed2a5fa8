/*
 * Gives single-file capture screens a shared back handling and a way to restart capture.
 * Subclasses supply the capture fragment and the kind of document; whenever the review reports
 * that it has no file, or that the file was discarded, the capture fragment is rebuilt as the new
 * root. The back callback is registered with the activity as its lifecycle owner, so it applies
 * only while the activity is at least started.
 */
package net.fenratix.android.media

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import app.cases.ui.MediaKind
import net.fenratix.android.global.FenraTixActivity
import net.fenratix.android.signup.ProfilePhotoReviewFragment

/**
 * Base of the screens that capture a single file (such as a supporting document) and show it for
 * review. Captured media arrives through [MediaReceiver]; the review screen reports through
 * [ProfilePhotoReviewFragment.PhotoReviewCallbacks].
 */
abstract class MediaBaseActivity : FenraTixActivity(), MediaHost, MediaReceiver,
    ProfilePhotoReviewFragment.PhotoReviewCallbacks {

    /**
     * Set when the screen was opened again by a back press on the screen after it.
     */
    protected var fromBackPressed: Boolean = false

    /**
     * What the captured file is used for.
     */
    abstract val documentSource: MediaKind

    /**
     * Builds the capture screen shown first and again whenever the user has to capture anew.
     */
    abstract fun createMediaFragment(): BaseCameraFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back leaves the review and returns to capture; on the capture screen it closes with
        // RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A non-empty back stack means a screen was pushed over capture; popping returns
                // to the screen under it.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        })
    }

    /**
     * The review had no file to send, so capture starts over.
     */
    override fun onPhotoMissing() {
        // Builds a new capture fragment from the subclass rather than reusing an earlier one.
        setRootFragment(createMediaFragment())
    }

    /**
     * The file under review was thrown away, so capture starts over.
     */
    override fun onCancelRequested() {
        // Does the same as onPhotoMissing, so a missing file and a discarded file both lead back
        // to capture.
        setRootFragment(createMediaFragment())
    }
}
