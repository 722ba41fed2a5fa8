/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp;

import com.intel.inde.mp.domain.MediaFormat;

/**
 * Target video format of a composition.
 */
public abstract class VideoFormat extends MediaFormat {
    private int bitRateInKBytes;
    private int frameRate;
    private int iFrameInterval;

    protected VideoFormat(String mimeType) {
        super(mimeType);
    }

    public void setVideoBitRateInKBytes(int bitRate) {
        this.bitRateInKBytes = bitRate;
    }

    public int getVideoBitRateInKBytes() {
        return bitRateInKBytes;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getVideoFrameRate() {
        return frameRate;
    }

    public void setVideoIFrameInterval(int interval) {
        this.iFrameInterval = interval;
    }

    public int getVideoIFrameInterval() {
        return iFrameInterval;
    }
}
