/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.domain;

public class Pair<L, R> {
    public final L left;
    public final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }
}
