/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp;

import com.intel.inde.mp.domain.MediaFormat;

/**
 * Target audio format of a composition.
 */
public abstract class AudioFormat extends MediaFormat {
    private int bitrateInBytes;
    private int profile;

    protected AudioFormat(String mimeType) {
        super(mimeType);
    }

    public void setAudioBitrateInBytes(int bitrate) {
        this.bitrateInBytes = bitrate;
    }

    public int getAudioBitrateInBytes() {
        return bitrateInBytes;
    }

    public void setAudioProfile(int profile) {
        this.profile = profile;
    }

    public int getAudioProfile() {
        return profile;
    }
}
