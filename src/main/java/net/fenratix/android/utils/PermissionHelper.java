/*
 * Gives Java callers one static entry point that shows a permission rationale, by handing every
 * argument unchanged to PermissionDialogs.showFragmentPermissionRationale.
 */
package net.fenratix.android.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Asks for a runtime permission after explaining why it is needed.
 */
public final class PermissionHelper {
    /**
     * Private so the static helper is never instantiated.
     */
    private PermissionHelper() {
    }

    /**
     * Shows the rationale; OK requests the permission on the fragment, so the result goes to the
     * fragment (see PermissionDialogs).
     */
    public static void requestPermission(Activity activity, int titleRes, int messageRes, Fragment fragment,
                                         String permission, int requestCode, boolean goBackOnDecline) {
        PermissionDialogs.showFragmentPermissionRationale(activity, titleRes, messageRes, fragment, permission,
                requestCode, goBackOnDecline);
    }
}
