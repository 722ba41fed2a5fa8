/*
 * Builds Universal Image Loader settings for the app. These are display options for three kinds of
 * image, an LRU memory cache sized from the app's memory class, and plain-colour placeholder and
 * error drawables. updateDisplay reads the screen metrics into a static field, and
 * getCaseImageOptions calls it first. Every method builds new objects on each call, so what one
 * caller changes does not reach another.
 */
package net.fenratix.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Screen metrics and the image loader settings that depend on them: the memory cache size, the
 * display options of the case images and the placeholders shown while they load.
 */
public class DisplayUtils {
    /**
     * Shared by all callers, and replaced rather than merged on each updateDisplay.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Reads the screen metrics again, e.g. after a rotation or a change of display size.
     */
    public static void updateDisplay(Context context) {
        // A null context leaves the earlier metrics in place; they stay null until a non-null
        // context is given.
        if (context != null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    /**
     * Display options for case images loaded at a target size: kept in memory and on disk, decoded
     * to fit the screen.
     */
    public static DisplayImageOptions getCaseImageOptions(Context context) {
        updateDisplay(context);
        // IN_SAMPLE_INT lets decoding subsample by any whole factor. RGB_565 stores 2 bytes per
        // pixel with no alpha, half the memory of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Display options for feed photos, with the placeholder and error images.
     */
    public static DisplayImageOptions getImageOptions(Context context) {
        // IN_SAMPLE_POWER_OF_2 subsamples only by powers of two, which is coarser than the
        // IN_SAMPLE_INT used for case images.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(placeholder(false))
                .showImageOnFail(errorDrawable(context))
                .build();
    }

    /**
     * Display options for an image kept under its own url in both caches, e.g. a profile picture.
     */
    public static DisplayImageOptions getCachedImageOptions(String url) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * The image loader's memory cache: a share of the app's memory class, at least 2 MB.
     */
    public static MemoryCache getMemoryCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager, 32 MB is assumed, giving a 4 MB cache. A memory class of 192 MB
        // gives 192 × 1048576 / 8 = 25165824 bytes (24 MB). The 2 MB floor only wins below a 16 MB
        // class.
        int memoryClassMb = am != null ? am.getMemoryClass() : 32;
        int size = Math.max(2 * 1024 * 1024, memoryClassMb * 1024 * 1024 / 8);
        return new LruMemoryCache(size);
    }

    /**
     * A plain shape shown while an image loads; dark for images shown on a dark background.
     */
    public static Drawable placeholder(boolean dark) {
        return new ColorDrawable(dark ? Color.parseColor("#FF263238") : Color.parseColor("#FFE0E0E0"));
    }

    public static Drawable placeholderDrawable(boolean dark) {
        return placeholder(dark);
    }

    /**
     * The image shown when an image could not be loaded.
     */
    public static Drawable errorDrawable(Context context) {
        return new ColorDrawable(Color.parseColor("#FFB0BEC5"));
    }

    /**
     * Blurs and darkens a picture off the main thread, for backgrounds behind a profile picture.
     */
    public static class BlurTask extends ImageUtils.FastBlurTask {
        /**
         * downscale arrives as an int and is widened to FastBlurTask's float, so only whole
         * factors are possible through this class.
         */
        public BlurTask(int brightness, int radius, int downscale) {
            super(brightness, radius, downscale);
        }
    }
}
