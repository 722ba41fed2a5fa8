package net.fenratix.android.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.datastore.PermissionsDataStore
import java.util.Locale
import net.fenratix.android.R

// Assorted dialog-style prompts: permission rationales, the "go to app settings"
// dialog, and a small allow/cancel dialog.

/** Shows a rationale for [permission]. Confirming requests the permission;
 *  cancelling optionally navigates back. */
fun showPermissionRationale(
    activity: Activity, @StringRes titleRes: Int, @StringRes messageRes: Int,
    permission: String, requestCode: Int, goBackOnDecline: Boolean
) {
    // Not cancelable, so the user must pick OK or Cancel; tapping outside or pressing back cannot
    // skip the choice.
    MaterialAlertDialogBuilder(activity)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setPositiveButton(android.R.string.ok) { di, _ ->
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            // The permission request is started before dismissing; the result arrives later
            // through the activity's permission callback for requestCode.
            di.dismiss()
        }
        .setNegativeButton(activity.getString(android.R.string.cancel).uppercase(Locale.getDefault())) { di, _ ->
            di.dismiss()
            // Dismiss first so the dialog is gone before the activity may finish or pop its back
            // stack.
            if (goBackOnDecline) activity.onBackPressed()
        }
        .setCancelable(false)
        .create()
        .show()
}

/** Fragment-hosted version of [showPermissionRationale] — requests the
 *  permission on [frag] so the result lands on it directly. */
fun showFragmentPermissionRationale(
    activity: Activity, @StringRes titleRes: Int, @StringRes messageRes: Int,
    frag: Fragment, permission: String, requestCode: Int, goBackOnDecline: Boolean
) {
    // A detached fragment cannot request permissions, so no dialog is shown for it.
    if (!frag.isAdded) return
    MaterialAlertDialogBuilder(activity)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setPositiveButton(android.R.string.ok) { di, _ ->
            if (frag.isAdded) frag.requestPermissions(arrayOf(permission), requestCode)
            di.dismiss()
        }
        .setNegativeButton(activity.getString(android.R.string.cancel).uppercase(Locale.getDefault())) { di, _ ->
            di.dismiss()
            // Back navigation goes through the activity, not the fragment.
            if (goBackOnDecline) activity.onBackPressed()
        }
        .setCancelable(false)
        .create()
        .show()
}

/** Whether posting notifications is currently allowed. Always true below
 *  Android 13, where the permission doesn't exist. */
fun hasNotificationPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isNotificationPermissionGranted(context)

/** Whether the runtime `POST_NOTIFICATIONS` permission (Android 13+) is granted. */
fun isNotificationPermissionGranted(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

/** Whether we should prompt for notifications — below Android 13 there's no
 *  permission to ask for, so never; otherwise only when not yet granted and
 *  not yet asked. */
fun shouldAskNotificationPermission(context: Context): Boolean {
    // POST_NOTIFICATIONS exists only from API 33, so older devices never get a prompt.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
    val store = PermissionsDataStore.getInstance(context)
    // Once recorded as asked, the prompt is never offered again, even if the permission is later
    // revoked.
    if (store.isNotificationPermissionRequestedBlocking()) return false
    if (isNotificationPermissionGranted(context)) {
        // An already-granted permission is recorded as asked, so later calls return false at the
        // stored flag without checking the permission again.
        store.setNotificationPermissionRequestedBlocking(true)
        return false
    }
    return true
}

/** Dialog pointing the user at the app's settings page to grant a permission
 *  manually; optionally navigates back on cancel or dismiss. Returns the shown dialog. */
fun showSettingsDialog(
    activity: Activity, @StringRes titleRes: Int, @StringRes messageRes: Int,
    goBackOnDismiss: Boolean
): AlertDialog {
    // One handler — navigating back is triggered by either the negative
    // button or dismissing the dialog.
    val onAction: (DialogInterface, Int) -> Unit = { _, _ -> activity.onBackPressed() }

    // show() both creates and displays the dialog, so the caller gets a live dialog it can dismiss
    // itself.
    return MaterialAlertDialogBuilder(activity)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setPositiveButton(activity.getString(R.string.settings).uppercase(Locale.getDefault())) { _, _ ->
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The "package" scheme URI points the settings screen at this app's own details
                // page.
                data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(this)
            }
        }
        .setNegativeButton(activity.getString(android.R.string.cancel).uppercase(Locale.getDefault()),
            null)
        .setOnDismissListener(if (goBackOnDismiss) DialogInterface.OnDismissListener { onAction(it, 0) } else null)
        .show()
}

/** In-app prompt for notification permission (Android 13+). OK proceeds to
 *  the system dialog; "Not now" records that we asked. No-op below Android 13. */
fun showNotificationPermissionPrompt(activity: Activity, requestCode: Int) {
    // The system permission does not exist below API 33, so there is nothing to request.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.permissions_notifications_title)
        .setMessage(R.string.permissions_notifications_rationale)
        .setPositiveButton(android.R.string.ok) { di, _ ->
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode
            )
            di.dismiss()
        }
        .setNegativeButton(activity.getString(R.string.not_now).uppercase()) { di, _ ->
            PermissionsDataStore.getInstance(activity).setNotificationPermissionRequestedBlocking(true)
            di.dismiss()
        }
        .setCancelable(false)
        .create()
        .show()
}

/**
 * Cancel has no handler and only closes the dialog; func runs only on Allow, with the dialog and
 * button index.
 */
fun showAllowDialog(context: Context, @StringRes titleResId: Int, @StringRes messageResId: Int, func: (Any?, Int) -> Unit) {
    MaterialAlertDialogBuilder(context)
        .setTitle(titleResId)
        .setMessage(messageResId)
        .setPositiveButton(context.getString(R.string.allow).uppercase(Locale.getDefault()), func)
        .setNegativeButton(context.getString(android.R.string.cancel).uppercase(Locale.getDefault()), null)
        .show()
}
