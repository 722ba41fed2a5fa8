/*
 * Defines what a camera screen must support: receiving each captured file URI, being limited to
 * photos, and being told when capture ends. The factories build a concrete CameraFragment and fill
 * its argument bundle.
 */
package net.fenratix.android.media

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.cases.ui.MediaKind
import net.fenratix.android.cases.models.Case
import net.fenratix.android.global.FenraTixFragment

abstract class BaseCameraFragment : FenraTixFragment() {
    abstract fun onFileCaptured(fileUri: String)
    abstract fun enablePhotoOnly()
    abstract fun onCaptureFinished()

    companion object {
        fun newInstance(mediaCaptureType: MediaKind, isQuickPost: Boolean, currentCase: Case?): Fragment {
            val fragment = CameraFragment()
            val bundle = Bundle()
            // The kind is stored as its toString text, so the reader must map that text back to a
            // MediaKind.
            bundle.putString("MediaCaptureType", mediaCaptureType.toString())
            bundle.putBoolean("isQuickPost", isQuickPost)
            // currentCase may be null, and a null entry is stored as is.
            bundle.putParcelable("net.fenratix.android.cases.CASE", currentCase)
            fragment.arguments = bundle

            return fragment
        }

        fun newQuickPostInstance(mediaCaptureType: MediaKind, isQuickPost: Boolean, currentCase: Case, imagesUri: ArrayList<Uri>?): Fragment {
            // Builds the base bundle first, then adds the image URI list to that same bundle. A
            // null list is stored as null.
            val fragment = newInstance(mediaCaptureType, isQuickPost, currentCase)
            val args = fragment.arguments
            args?.putParcelableArrayList("net.fenratix.android.media.KEY_QUICK_POST_IMAGE_URI", imagesUri)
            return fragment
        }
    }

}
