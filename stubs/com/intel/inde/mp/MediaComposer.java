/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp;

import com.intel.inde.mp.android.AndroidMediaObjectFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the source, target and effects of a composition. Running it (INDE's native decode,
 * effect and encode pipeline with its ippresample resampler) is not part of the stand-in: start()
 * reports an error to the listener. The app's VideoRenderer takes this path only when INDE's
 * native resampler loads, which never happens here, and exports through Media3 otherwise.
 */
public class MediaComposer {
    private final AndroidMediaObjectFactory factory;
    private final IProgressListener listener;
    private final List<Uri> sources = new ArrayList<>();
    private final List<IVideoEffect> videoEffects = new ArrayList<>();
    private String targetFile;
    private VideoFormat videoFormat;
    private AudioFormat audioFormat;

    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener listener) {
        this.factory = factory;
        this.listener = listener;
    }

    public void addSourceFile(Uri uri) {
        sources.add(uri);
    }

    public void setTargetFile(String path) {
        targetFile = path;
    }

    public void setTargetVideoFormat(VideoFormat format) {
        videoFormat = format;
    }

    public void setTargetAudioFormat(AudioFormat format) {
        audioFormat = format;
    }

    public void addVideoEffect(IVideoEffect effect) {
        videoEffects.add(effect);
    }

    public void start() {
        // Nothing is encoded and no target file is written: the listener gets only onError, never
        // onMediaStart, onMediaProgress or onMediaDone. INDE's start() runs the composition and
        // reports through those callbacks.
        listener.onError(new UnsupportedOperationException(
                "The INDE composition pipeline is not available; cannot compose " + sources + " into " + targetFile));
    }
}
