package app.video.effect;

import com.intel.inde.mp.domain.ICaptureSource;

/**
 * Capture source that HttpMediaObjectFactory hands out for recording from the camera. The app
 * records the camera through CameraX instead, so this source carries nothing.
 */
public class CameraCaptureSource implements ICaptureSource {
}
