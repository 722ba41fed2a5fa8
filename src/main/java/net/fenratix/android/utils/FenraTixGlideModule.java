package net.fenratix.android.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.OkHttpClient;

/**
 * Glide module that loads GlideUrls through an OkHttp client with the app's interceptor.
 */
@GlideModule
public class FenraTixGlideModule extends AppGlideModule {
    /**
     * Replaces Glide's default network loader, so every GlideUrl is fetched through OkHttp with
     * AuthRetryInterceptor. This client does not get the socket factory the image loader uses.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        final Class<GlideUrl> modelClass = GlideUrl.class;
        final Class<InputStream> representation = InputStream.class;

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthRetryInterceptor()).build();

        registry.replace(modelClass, representation, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Level 6 is android.util.Log.ERROR, so Glide logs only errors.
        builder.setLogLevel(Log.ERROR);
    }

}
