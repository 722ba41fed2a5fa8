/*
 * Gives the permission prompts one Kotlin object whose functions pass their arguments unchanged to
 * the package's top-level functions. @JvmStatic lets Java callers, PermissionHelper among them,
 * call them as static methods of PermissionDialogs.
 */
package net.fenratix.android.utils

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * The permission prompts of PermissionDialogs.kt under one name, for the screens that call them
 * as PermissionDialogs.x(...).
 */
object PermissionDialogs {

    /**
     * The package-qualified name is needed. Inside this object an unqualified
     * showPermissionRationale(...) would resolve to this member itself and recurse instead of
     * reaching the top-level function.
     */
    @JvmStatic
    fun showPermissionRationale(
        activity: Activity, @StringRes titleRes: Int, @StringRes messageRes: Int,
        permission: String, requestCode: Int, goBackOnDecline: Boolean
    ) = net.fenratix.android.utils.showPermissionRationale(
        activity, titleRes, messageRes, permission, requestCode, goBackOnDecline
    )

    /**
     * Qualified for the same reason as showPermissionRationale, since the member and the top-level
     * function share a name.
     */
    @JvmStatic
    fun showFragmentPermissionRationale(
        activity: Activity, @StringRes titleRes: Int, @StringRes messageRes: Int,
        frag: Fragment, permission: String, requestCode: Int, goBackOnDecline: Boolean
    ) = net.fenratix.android.utils.showFragmentPermissionRationale(
        activity, titleRes, messageRes, frag, permission, requestCode, goBackOnDecline
    )

    /**
     * Explains why a permission is needed; [onAllow] runs when the user allows.
     */
    @JvmStatic
    fun showRationale(
        context: Context, @StringRes titleRes: Int, @StringRes messageRes: Int,
        onAllow: (Any?, Int) -> Unit
    ) = showAllowDialog(context, titleRes, messageRes, onAllow)

    /**
     * For a permission the user has refused for good: points at the app's settings page.
     */
    @JvmStatic
    fun showDenied(
        activity: Activity, @StringRes titleRes: Int, @StringRes messageRes: Int,
        goBackOnDismiss: Boolean
    ): AlertDialog = showSettingsDialog(activity, titleRes, messageRes, goBackOnDismiss)
}
