/*
 * Static helper that returns a new, empty PictureInPictureParams.Builder for the caller to
 * configure.
 */
package app.casedetails;

import android.app.PictureInPictureParams;

public final class PipParamsBuilders {
    public static PictureInPictureParams.Builder newBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
