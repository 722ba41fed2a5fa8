package app.video.effect;

import java.io.IOException;

public abstract class CaptureControl {

    /**
     * Set output path
     * @param file path
     * @throws IOException
     */
    public abstract void setOutputPath(String file) throws IOException;

    /**
     * Start capture
     */
    public abstract void startCapture();

    /**
     * Whether capture is prepared
     */ 
    public abstract boolean isPrepared();

    /**
     * Whether it is active
     */
    public abstract boolean isActive();

    /**
     * Release the object
     */
    public abstract void release();

    /**
     * Set orientation
     * @param direction of rotation
     */
    public abstract void setOrientation(int direction);

    /**
     * Set flash mode
     * @param flash mode
     */
    public abstract void setFlashMode(int flash);
}
