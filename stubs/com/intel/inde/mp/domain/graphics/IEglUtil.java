/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.domain.graphics;

import com.intel.inde.mp.domain.Resolution;

import java.nio.FloatBuffer;

/**
 * Draws a texture with a shader program: drawFrameStart binds the program, vertices, matrices and
 * texture; the caller may then set its own uniforms; drawFrameFinish draws.
 */
public interface IEglUtil {
    int createProgram(String vertexSource, String fragmentSource);

    void drawFrameStart(Program program, FloatBuffer triangleVertices, float[] mvpMatrix, float[] stMatrix,
                        float angle, TextureType textureType, int textureId, Resolution inputResolution,
                        boolean fitToSurface);

    void drawFrameFinish();
}
