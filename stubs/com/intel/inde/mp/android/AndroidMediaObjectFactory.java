/*
 * Stand-in for Intel INDE Media Pack (com.intel.inde.mp), which no reachable registry serves. Only
 * what app/video/effect (VideoRenderer, HttpMediaObjectFactory, ShaderVideoEffect) calls is here.
 * Formats, sources (Android MediaExtractor) and the GL helpers do their work; the transcoding
 * pipeline of MediaComposer is not part of the stand-in (see MediaComposer).
 */
package com.intel.inde.mp.android;

import android.content.Context;

import com.intel.inde.mp.Uri;
import com.intel.inde.mp.android.graphics.EglUtil;
import com.intel.inde.mp.domain.ICaptureSource;
import com.intel.inde.mp.domain.MediaSource;
import com.intel.inde.mp.domain.graphics.IEglUtil;

import java.io.IOException;

/**
 * Makes the sources and helpers a composition works with.
 */
public class AndroidMediaObjectFactory {
    private final Context context;
    private final IEglUtil eglUtil = new EglUtil();

    public AndroidMediaObjectFactory(Context context) {
        this.context = context;
    }

    public MediaSource createMediaSource(String path) throws IOException {
        return createMediaSource(new Uri(path));
    }

    public MediaSource createMediaSource(Uri uri) throws IOException {
        MSMediaExtractorPlugin plugin = new MSMediaExtractorPlugin();
        plugin.setDataSource(context, uri, null);
        return new MediaSource(plugin);
    }

    /**
     * Live capture is not part of the stand-in; subclasses provide their own source.
     */
    public ICaptureSource createCaptureSource() {
        return null;
    }

    public IEglUtil getEglUtil() {
        return eglUtil;
    }
}
