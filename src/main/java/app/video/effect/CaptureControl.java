/*
 * Abstract capture control with no state of its own: subclasses take an output path and a frame
 * width and height, report through isPrepared and canRecordFrame whether recording can go ahead,
 * capture the frame just drawn in recordFrame, and end capture in stop.
 */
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
     * Stop capture
     */
    public abstract void stop();

    /**
     * Whether capture is prepared
     */ 
    public abstract boolean isPrepared();

    /**
     * Whether a frame can be recorded now
     */
    public abstract boolean canRecordFrame();

    /**
     * Record the frame just drawn
     */
    public abstract void recordFrame();

    /**
     * Set height
     * @param height in pixels
     */
    public abstract void setHeight(int height);

    /**
     * Set width
     * @param width in pixels
     */
    public abstract void setWidth(int width);
}
