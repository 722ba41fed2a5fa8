/*
 * Downloads images for a Universal Image Loader pipeline, adding a bearer token to HTTP requests
 * and turning local .mp4 files into a still frame. getStreamFromNetwork opens a connection through
 * createConnection and, on 401, 403 or a failed status read, retries once on a new connection. It
 * then follows up to five redirects, adding the token only while the target keeps the first
 * request's protocol, host and port. Only a 200 result is returned, wrapped with its declared
 * length.
 */
package net.fenratix.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

public class AuthImageLoader extends BaseImageDownloader {

    public AuthImageLoader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        // The token is read from OAuthToken on every call, so a connection created after a refresh
        // carries the new value.
        conn.setRequestProperty("Authorization", "Bearer " + OAuthToken.getToken().getAccessToken());
        return conn;
    }

    @Override
    protected InputStream getStreamFromFile(String url, Object extra) throws IOException {
        // Any URL containing .mp4 anywhere takes this branch, not just one ending in it; the file
        // path comes from the parsed URI.
        if (url.contains(".mp4")) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(new File(Uri.parse(url).getPath()).getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            if (bitmap == null)
                return super.getStreamFromFile(url, extra);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The frame is PNG-encoded into memory and returned as a byte stream, so the caller
            // decodes it like any other image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return new ByteArrayInputStream(bos.toByteArray());
        }
        return super.getStreamFromFile(url, extra);
    }

    @Override
    protected InputStream getStreamFromNetwork(String url, Object extra) throws IOException {
        // The first connection carries the current bearer token, added by createConnection.
        HttpURLConnection conn = createConnection(url, extra);
        boolean expired;
        try {
            int status = conn.getResponseCode();
            expired = (status == HttpURLConnection.HTTP_UNAUTHORIZED) || (status == HttpURLConnection.HTTP_FORBIDDEN);
        } catch (IOException e) {
            // A failed status read is handled like an expired token.
            expired = true;
        }
        if (expired) {
            // Got 401 or 403: refresh the token once and repeat.
            BaseRepository.getValidOAuthToken();
            conn = createConnection(url, extra);  // Open new connection with fresh token
        }
        int redirectCount = 0;
        // The origin is taken after any retry and stays fixed, so each hop is compared to the
        // first host, not the previous one; a redirect back to the origin gets the token again.
        final URL origin = conn.getURL();
        // At most five hops are followed; if the response after the fifth is still 3xx, the loop
        // ends and an IOException follows below.
        while (conn.getResponseCode()/100 == 3 && redirectCount < 5) {
            URL target = new URL(conn.getURL(), conn.getHeaderField("Location"));
            // The bearer token is only sent back to the origin of the image request.
            if (isSameOrigin(origin, target))
                conn = createConnection(target.toString(), extra);
            else
                conn = super.createConnection(target.toString(), extra);
            redirectCount++;
        }
        InputStream result;
        try {
            result = conn.getInputStream();
        } catch (IOException e) {
            IoUtils.readAndCloseStream(conn.getErrorStream());
            throw e;
        }

        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            IoUtils.closeSilently(result);
            throw new IOException("Image request failed with response code " + conn.getResponseCode());
        }

        final BufferedInputStream is = new BufferedInputStream(result, 32 * 1024);
        return new ContentLengthInputStream(is, conn.getContentLength());
    }

    private static boolean isSameOrigin(URL first, URL second) {
        int firstPort = first.getPort() == -1 ? first.getDefaultPort() : first.getPort();
        int secondPort = second.getPort() == -1 ? second.getDefaultPort() : second.getPort();
        return first.getProtocol().equalsIgnoreCase(second.getProtocol())
                && first.getHost().equalsIgnoreCase(second.getHost())
                && firstPort == secondPort;
    }

}
