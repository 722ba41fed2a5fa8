/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.android;

import android.content.Context;
import android.media.MediaExtractor;

import com.intel.inde.mp.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * Reads the tracks of a media file or URL through Android's MediaExtractor.
 */
public class MSMediaExtractorPlugin {
    private final MediaExtractor extractor = new MediaExtractor();

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        extractor.setDataSource(context, android.net.Uri.parse(uri.getString()), headers);
    }

    public int getTrackCount() {
        return extractor.getTrackCount();
    }

    public android.media.MediaFormat getTrackFormat(int index) {
        return extractor.getTrackFormat(index);
    }

    public void release() {
        extractor.release();
    }
}
