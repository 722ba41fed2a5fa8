/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp;

import com.intel.inde.mp.domain.Pair;
import com.intel.inde.mp.domain.Resolution;

/**
 * A GL effect applied to each video frame of a composition.
 */
public interface IVideoEffect {
    void start();

    void applyEffect(int textureName, long timestampUs, float[] stMatrix);

    boolean fitToCurrentSurface(boolean fit);

    Pair<Long, Long> getSegment();

    void setSegment(Pair<Long, Long> segment);

    void setInputResolution(Resolution resolution);
}
