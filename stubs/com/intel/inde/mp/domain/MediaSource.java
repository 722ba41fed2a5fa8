/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.domain;

import com.intel.inde.mp.android.AudioFormatAndroid;
import com.intel.inde.mp.android.MSMediaExtractorPlugin;
import com.intel.inde.mp.android.VideoFormatAndroid;

/**
 * A media file or stream and its tracks.
 */
public class MediaSource {
    private final MSMediaExtractorPlugin plugin;

    public MediaSource(MSMediaExtractorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The format of the first track of the type, or null when there is none.
     */
    public MediaFormat getMediaFormatByType(MediaFormatType type) {
        for (int i = 0; i < plugin.getTrackCount(); i++) {
            android.media.MediaFormat format = plugin.getTrackFormat(i);
            String mime = format.getString(android.media.MediaFormat.KEY_MIME);
            if (mime == null) {
                continue;
            }
            if (type == MediaFormatType.VIDEO && mime.startsWith("video/")) {
                return new VideoFormatAndroid(mime,
                        format.getInteger(android.media.MediaFormat.KEY_WIDTH),
                        format.getInteger(android.media.MediaFormat.KEY_HEIGHT));
            }
            if (type == MediaFormatType.AUDIO && mime.startsWith("audio/")) {
                return new AudioFormatAndroid(mime,
                        format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE),
                        format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT));
            }
        }
        return null;
    }
}
