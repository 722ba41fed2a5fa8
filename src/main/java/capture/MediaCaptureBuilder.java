package capture;

import net.fenratix.android.media.CameraFragment;
import net.fenratix.android.media.MediaCaptureBase;

/**
 * Builds the screen that captures a photo or video; callers set its mode on the result before
 * showing it.
 */
public class MediaCaptureBuilder {

    public MediaCaptureBase build() {
        return new CameraFragment();
    }
}
