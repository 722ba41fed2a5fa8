/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.android;

import com.intel.inde.mp.VideoFormat;
import com.intel.inde.mp.domain.Resolution;

public class VideoFormatAndroid extends VideoFormat {
    private final Resolution frameSize;

    public VideoFormatAndroid(String mimeType, int width, int height) {
        super(mimeType);
        this.frameSize = new Resolution(width, height);
    }

    public Resolution getVideoFrameSize() {
        return frameSize;
    }
}
