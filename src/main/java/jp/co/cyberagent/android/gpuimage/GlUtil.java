/*
 * Drains the GL error queue after a GL call. glGetError returns and clears one flag per call, so
 * the loop logs each pending flag in hex until it reads GL_NO_ERROR.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers of the video filters, beside the GPUImage classes they work with.
 */
public final class GlUtil {
    private static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /**
     * Logs every pending GL error flag, each with the operation that was just run.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
