/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.domain.graphics;

/**
 * Handles of a linked shader program and of its common attributes and uniforms.
 */
public class Program {
    public int programHandle;
    public int positionHandle;
    public int textureHandle;
    public int mvpMatrixHandle;
    public int stMatrixHandle;
}
