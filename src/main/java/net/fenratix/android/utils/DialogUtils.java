/*
 * Holds dialog helpers shared by screens; the one here forwards its arguments unchanged to
 * PermissionDialogs.showFragmentPermissionRationale.
 */
package net.fenratix.android.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Dialogs shared by the screens.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * Explains why the permission is needed; OK requests it on the fragment, so the result goes to
     * the fragment (see PermissionDialogs).
     */
    public static void showPermissionRationale(Activity activity, int titleRes, int messageRes, Fragment fragment,
                                               String permission, int requestCode, boolean goBackOnDecline) {
        // requestCode and goBackOnDecline pass through untouched, so how they are handled lies in
        // PermissionDialogs.
        PermissionDialogs.showFragmentPermissionRationale(activity, titleRes, messageRes, fragment, permission,
                requestCode, goBackOnDecline);
    }
}
