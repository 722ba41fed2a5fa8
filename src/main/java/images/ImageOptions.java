/*
 * Each call to defaults builds a new RequestOptions, so one caller adding to it does not change
 * what another caller gets.
 */
package images;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options shared by the feed images.
 */
public final class ImageOptions {

    private ImageOptions() {
    }

    /**
     * Feed images are kept in the disk cache in both source and resized form, so scrolling back
     * to a card does not fetch its image again.
     */
    public static RequestOptions defaults() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
