/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.android;

import com.intel.inde.mp.AudioFormat;

public class AudioFormatAndroid extends AudioFormat {
    private final int sampleRate;
    private final int channelCount;

    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        super(mimeType);
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public int getAudioSampleRateInHz() {
        return sampleRate;
    }

    public int getAudioChannelCount() {
        return channelCount;
    }
}
