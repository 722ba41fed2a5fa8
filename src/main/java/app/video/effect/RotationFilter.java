/*
 * GPUImage filter that draws an external OES texture as a quad, rotated about the z axis by a
 * multiple of 90 degrees. onInit finds the uMVPMatrix and uSTMatrix uniforms in the supplied
 * shaders and fails if either is absent. Each onDraw rebuilds the rotation matrix, uploads both
 * matrices, and overwrites the vertex positions with the crop rectangle or, if none is set, the
 * default one. It then binds the texture and draws a four-vertex triangle strip. Values given to
 * setRotation, setCropRect and setDefaultRect take effect at the next onDraw.
 */
package app.video.effect;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GlUtil;

import net.fenratix.android.utils.Logger;

public class RotationFilter extends GPUImageFilter {

    /**
     * Textures are bound to the external OES target in onDraw, so the fragment shader must sample
     * them as an external sampler.
     */
    private static int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    private    int mvpMatrixHandle;
    private    int stMatrixHandle;

    /**
     * mvpMatrix is reset to identity at the start of every draw; stMatrix is set to identity only
     * once, in the constructor.
     */
    private float[] mvpMatrix = new float[16];
    private float[] stMatrix = new float[16];

    private int rotation = 0;
    private RectF defaultRect = new RectF(-1.0f,-1.0f,1.0f,1.0f);
    private RectF cropRect;

    /**
     * Starts at -1, a value setRotation never produces, so the first draw always logs the
     * rotation.
     */
    private int lastRotation = -1;
    public RotationFilter(String vertexShader,String fragmentShader)
    {
        super(vertexShader,fragmentShader);
        Matrix.setIdentityM(stMatrix,0);
    }

    /**
     * Builds the corners in the order top-left, top-right, bottom-left, bottom-right, which a
     * four-vertex triangle strip turns into two triangles covering the rectangle; the default
     * rectangle from -1 to 1 covers all of clip space.
     */
    private float[] buildVertices() {
        RectF workingRect = cropRect;
        if (workingRect == null) {
            workingRect = defaultRect;
        }
        float x0 = workingRect.left;
        float y0 = workingRect.top;
        float x1 = workingRect.right;
        float y1 = workingRect.bottom;
        float[] vertices = new float[] {
            x0, y0,
            x1, y0,
            x0, y1,
            x1, y1,
        };
        return vertices;
    }


    public RectF getDefaultRect() {
        return defaultRect;
    }

    public int getRotation()
    {
        return rotation;
    }


    public float[] getStMatrix() {
        return stMatrix;
    }


    /**
     * With no crop set, a copy of the default rectangle is returned, so editing it leaves
     * defaultRect unchanged; a crop rectangle that has been set is returned as the same object.
     */
    public RectF getCropRect() {
        if (cropRect == null) {
            return new RectF(defaultRect);
        }
        return cropRect;
    }

    @Override
    public void onDraw(
            final int textureId, final FloatBuffer cubeBuffer,
            final FloatBuffer textureBuffer)  {
        GLES20.glUseProgram(mGLProgId);
        GlUtil.checkGlError(getClass().getName()+".glUseProgram");
        try {
            // Exceptions thrown by queued draw tasks are discarded, so drawing continues with this
            // frame.
            runPendingOnDrawTasks();
        }catch (Exception ex)
        {
            ;
        }
        Matrix.setIdentityM(mvpMatrix,0);
        if (lastRotation != rotation)
        {
            lastRotation =rotation;
            Logger.i("Drawing with mRotation " + rotation);
        }

        Matrix.translateM(stMatrix,0,0.5f,0.5f,0f);
        // Turns the quad by the negative of the stored angle; for example, rotation 90 gives a -90
        // degree turn about z.
        Matrix.rotateM(mvpMatrix,0,-rotation,0,0,1f );
        Matrix.translateM(stMatrix,0,-0.5f,-0.5f,0f);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
        // Before initialization, the matrices are uploaded but nothing is bound or drawn.
        if (!isInitialized()) {
            return;
        }
        GlUtil.checkGlError(getClass().getName()+"post run pending on draw tasks");
        ((Buffer) cubeBuffer.put(buildVertices())).position(0);
        ((Buffer) cubeBuffer).position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GlUtil.checkGlError(getClass().getName()+"post cubeBuffer != null");
        // When no texture coordinates are given, no texture-coordinate array is set up for this
        // draw.
        if (textureBuffer != null) {
            ((Buffer) textureBuffer).position(0);
            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                    textureBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
            GlUtil.checkGlError(getClass().getName()+"post textureBuffer != null");
        }

        // A textureId of -1 skips binding, so the draw uses whatever texture is already bound.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
            GlUtil.checkGlError(getClass().getName()+" post textureId != null");
        }
        onDrawArraysPre();
        GlUtil.checkGlError(getClass().getName()+".onDrawArraysPre();");

        // An incomplete framebuffer is only logged; the draw is still issued.
        int framebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (framebufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Logger.i("Frame buffer status before glDrawArrays " + framebufferStatus);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError(getClass().getName()+" GLES20.glDrawArrays");
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GlUtil.checkGlError(getClass().getName()+" GLES20.glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GlUtil.checkGlError(getClass().getName()+" GLES20.glDisableVertexAttribArray");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.checkGlError(getClass().getName()+" GlES20.glBindTexture");
    }

    @Override
    public void onInit() {
        super.onInit();
        mvpMatrixHandle = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation uMVPMatrix");
        // glGetUniformLocation returns -1 when the linked program has no active uniform of that
        // name, so a shader without uMVPMatrix or uSTMatrix fails here instead of at draw time.
        if (mvpMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }

        stMatrixHandle = GLES20.glGetUniformLocation(getProgram(), "uSTMatrix");
        GlUtil.checkGlError("glGetUniformLocation uSTMatrix");
        if (stMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uSTMatrix");
        }

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public void setDefaultRect(RectF rect) {
        defaultRect = rect;
    }

    // Snaps the rotation to the nearest multiple of 90 degrees.
    public void setRotation(int rotation) {
        int[] values = {
                0, 90, 180, 270, 360
        };
        int nearest = 0;
        int lastMatch = Integer.MAX_VALUE;
        // For an input of 100, the deltas are 100 and then 10, so the loop settles on 90. Ties
        // keep the lower value because the test is strict: 315 gives 270, not 360.
        rotation %= 360;
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            // An exact match ends the search at once.
            if (rotation == value) {
                nearest = value;
                break;
            }
            int delta = Math.abs(value - rotation);
            if (delta < lastMatch) {
                nearest = value;
                lastMatch = delta;
            }
        }
        // Folds 360 back to 0; for example, 350 is nearest 360 (delta 10) and is stored as 0, so
        // the stored rotation is always 0, 90, 180 or 270.
        if (nearest == 360) {
            nearest = 0;
        }
        this.rotation = nearest;
    }

    public void setCropRect(RectF rect) {
        cropRect = rect;
    }
}
