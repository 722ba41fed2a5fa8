/*
 * Opens the system open-document picker for images or videos from a camera fragment.
 * requestMediaPicker is the public entry point. Before Android Q it first checks the storage read
 * permission, and it shows the photo/video dialog only when the permission is already granted.
 * Each dialog button calls openMediaDocument with its media type, which builds the intent and
 * starts it for a result. A failed launch ends in a long toast.
 */
package app.cases.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.media.BaseMediaActivity
import net.fenratix.android.media.CameraFragment
import net.fenratix.android.media.CaseMediaActivity
import net.fenratix.android.utils.PermissionDialogs

/**
 * Lets the user pick photos or videos through the system document picker. Before Android Q
 * the storage read permission is requested first.
 */
class MediaPicker() {

    /**
     * Open media document for requested media type via SAF.
     *
     * @param activity the base media activity to be used
     */
    private fun openMediaDocument(activity: BaseMediaActivity, mediaType: MediaType) {
        // Uses the open-document action so the user picks files through the Storage Access
        // Framework.
        val intent = Intent("android.intent.action.OPEN_DOCUMENT")
        if (mediaType == MediaType.MEDIA_TYPE_VIDEO) {
            intent.type = "video/*"
        } else {
            intent.type = "image/*"
        }
        // Only the case media screen allows selecting several files
        if (activity is CaseMediaActivity) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
        }
        try {
            // The result returns to the activity's onActivityResult with request code 1362, so the
            // handler must match that code. No options bundle is passed.
            ActivityCompat.startActivityForResult(
                activity,
                intent,
                1362,
                null
            )
        } catch (e: ActivityNotFoundException) {
            showPickerError(activity)
        } catch (e: IllegalStateException) {
            showPickerError(activity)
        }
    }

    /**
     * Shows the cannot-open message as a long toast.
     */
    private fun showPickerError(activity: BaseMediaActivity) {
        val errorText = R.string.media_cant_open_media_selection
        Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show()
    }

    private fun showMediaTypeDialog(fragment: CameraFragment, allowVideo: Boolean) {
        // If the fragment is not attached and has no context, the method returns without showing
        // anything.
        val ctx = fragment.context ?: return
        val pickTitle =
            R.string.media_select_media_type_title
        val pickMessage =
            R.string.media_select_media_type_message
        // Both listeners read fragment.activity when a button is clicked, not when the dialog is
        // built, and cast it to BaseMediaActivity. The host activity must be of that type.
        val photoListener = DialogInterface.OnClickListener { di, _ ->
            val activity = fragment.activity as BaseMediaActivity
            openMediaDocument(activity, MediaType.MEDIA_TYPE_IMAGE)
        }
        val videoListener = DialogInterface.OnClickListener { di, _ ->
            val activity = fragment.activity as BaseMediaActivity
            openMediaDocument(activity, MediaType.MEDIA_TYPE_VIDEO)
        }
        val alertDialogBuilder = MaterialAlertDialogBuilder(ctx)
            .setTitle(pickTitle)
            .setMessage(pickMessage)
        // Uppercasing with Locale.US keeps the button text independent of the device locale's
        // casing rules.
        val photoText = fragment.resources.getString(R.string.Photo).uppercase(Locale.US)
        alertDialogBuilder.setPositiveButton(photoText, photoListener)
        // Without allowVideo the dialog has only the photo button.
        if (allowVideo) {
            val videoText = fragment.resources.getString(R.string.Video).uppercase(Locale.US)
            alertDialogBuilder.setNegativeButton(videoText, videoListener)
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Shows the media type dialog, asking for the storage read permission first before Android Q.
     *
     * @param fragment the fragment the picker is opened from
     * @param allowVideo whether the dialog offers videos besides photos
     */
    fun requestMediaPicker(fragment: CameraFragment, allowVideo: Boolean) {
        // A detached fragment has no activity, and the call then does nothing.
        val activity = fragment.activity
        if (activity != null) {
            // On Q and later the dialog opens without any storage permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showMediaTypeDialog(fragment, allowVideo)
            } else {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The rationale dialog and the direct request both use request code 6075. In
                    // both branches this call ends without showing the media type dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        PermissionDialogs.showFragmentPermissionRationale(
                            activity,
                            R.string.permissions_gallery,
                            R.string.permissions_gallery_rationale,
                            fragment,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            6075,
                            true
                        )
                    } else {
                        // Just request the permission asynchronously
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            6075
                        )
                    }
                } else {
                    // The permission is already granted, so the type dialog opens right away.
                    showMediaTypeDialog(fragment, allowVideo)
                }
            }
        }
    }

}
