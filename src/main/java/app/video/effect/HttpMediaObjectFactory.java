/*
 * Extends the Android media object factory so that a source whose URI text contains "http" is
 * opened through an MSMediaExtractorPlugin that sends a bearer-token Authorization header. Every
 * other URI goes to the parent factory, and capture sources are always new CameraCaptureSource
 * instances.
 */
package app.video.effect;

import android.content.Context;

import com.intel.inde.mp.Uri;
import com.intel.inde.mp.android.AndroidMediaObjectFactory;
import com.intel.inde.mp.android.MSMediaExtractorPlugin;
import com.intel.inde.mp.domain.ICaptureSource;
import com.intel.inde.mp.domain.MediaSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.fenratix.android.api.OAuthToken;

public class HttpMediaObjectFactory extends AndroidMediaObjectFactory {
    private final Context context;

    public HttpMediaObjectFactory(Context c) {
        super(c);
        this.context = c;
    }

    public MediaSource openSource(Uri uri, Map<String, String> headers) throws IOException {
        MSMediaExtractorPlugin mediaExtractorPlugin = new MSMediaExtractorPlugin();
        mediaExtractorPlugin.setDataSource(context, uri, headers);
        return new MediaSource(mediaExtractorPlugin);
    }

    @Override
    public ICaptureSource createCaptureSource() {
        return new CameraCaptureSource();
    }

    @Override
    public MediaSource createMediaSource(Uri uri) throws IOException {
        // This is a plain substring test, so both http and https URIs match, and so does any URI
        // with "http" anywhere in its text, such as a file path containing that word.
        if (uri.getString().contains("http")) {
            Map<String, String> headers = new HashMap();
            // The token is read from OAuthToken on every call, so each newly opened source carries
            // the access token that is current at that moment.
            headers.put("Authorization", "Bearer "+ OAuthToken.getToken().getAccessToken());

            return openSource(uri, headers);
        }
        return super.createMediaSource(uri);
    }
}
