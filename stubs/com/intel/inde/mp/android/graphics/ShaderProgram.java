/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.android.graphics;

import android.opengl.GLES20;

import com.intel.inde.mp.domain.graphics.IEglUtil;

/**
 * A linked shader program.
 */
public class ShaderProgram {
    private final IEglUtil eglUtil;
    private int programHandle;

    public ShaderProgram(IEglUtil eglUtil) {
        this.eglUtil = eglUtil;
    }

    public void create(String vertexSource, String fragmentSource) {
        programHandle = eglUtil.createProgram(vertexSource, fragmentSource);
    }

    public int getProgramHandle() {
        return programHandle;
    }

    /**
     * Location of a vertex attribute, or of a uniform when no attribute has the name.
     */
    public int getAttributeLocation(String name) {
        int location = GLES20.glGetAttribLocation(programHandle, name);
        if (location == -1) {
            location = GLES20.glGetUniformLocation(programHandle, name);
        }
        return location;
    }
}
