/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.android.graphics;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.intel.inde.mp.domain.Resolution;
import com.intel.inde.mp.domain.graphics.IEglUtil;
import com.intel.inde.mp.domain.graphics.Program;
import com.intel.inde.mp.domain.graphics.TextureType;

import java.nio.FloatBuffer;

/**
 * GLES 2 implementation of IEglUtil. Vertices are x, y, z, u, v per vertex (see
 * TriangleVerticesCalculator); the picture is turned by the angle in degrees.
 */
public class EglUtil implements IEglUtil {
    private static final int STRIDE = 5 * 4;
    private int textureTarget = GLES20.GL_TEXTURE_2D;

    @Override
    public int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("EglUtil", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("EglUtil", "Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    @Override
    public void drawFrameStart(Program program, FloatBuffer triangleVertices, float[] mvpMatrix, float[] stMatrix,
                               float angle, TextureType textureType, int textureId, Resolution inputResolution,
                               boolean fitToSurface) {
        GLES20.glUseProgram(program.programHandle);

        textureTarget = textureType == TextureType.GL_TEXTURE_EXTERNAL_OES
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);

        triangleVertices.position(0);
        GLES20.glVertexAttribPointer(program.positionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, triangleVertices);
        GLES20.glEnableVertexAttribArray(program.positionHandle);
        triangleVertices.position(3);
        GLES20.glVertexAttribPointer(program.textureHandle, 2, GLES20.GL_FLOAT, false, STRIDE, triangleVertices);
        GLES20.glEnableVertexAttribArray(program.textureHandle);

        // The frame is only turned by angle about the screen normal. This stub ignores
        // inputResolution and fitToSurface, which INDE uses to scale the frame to the surface.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, -angle, 0, 0, 1);
        GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(program.stMatrixHandle, 1, false, stMatrix, 0);
    }

    @Override
    public void drawFrameFinish() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(textureTarget, 0);
    }
}
