/*
 * Collects static checks that throw on failure, logging calls that forward to Logger, and a loader
 * that decodes an image file at a reduced size. The checks and log methods keep no state.
 * scaleBitmap reads the file twice, once for its size and once for the pixels.
 */
package net.fenratix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Checks on how a class is used, with the logging and the small helpers that go with them.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * @throws IllegalArgumentException with the message if the condition does not hold
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalStateException with the message if the condition does not hold
     */
    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void check(boolean condition, String message) {
        // Same as checkState: a false condition throws IllegalStateException.
        checkState(condition, message);
    }

    /**
     * Logs a state that should not happen; the caller goes on.
     */
    public static void reportFailure(String message) {
        // Logged at error level and nothing is thrown, so the caller must cope with the bad state
        // itself.
        Logger.logError(message);
    }

    public static void log(String message) {
        Logger.log(message);
    }

    public static void log(String format, Object... args) {
        Logger.debug(format, args);
    }

    public static void logWarning(String message) {
        Logger.logWarning(message);
    }

    public static void logError(String message) {
        Logger.logError(message);
    }

    public static void logError(String message, Throwable t) {
        Logger.logError(message, t);
    }

    public static void logException(String message, Throwable t) {
        Logger.logException(message, t);
    }

    public static boolean isOnline() {
        return Logger.isOnline();
    }

    public static boolean isNetworkAvailable() {
        // Gives the same answer as isOnline, since both are taken from Logger.
        return Logger.isOnline();
    }

    /**
     * Decodes the image file scaled to the given height, keeping its aspect ratio; null if the file
     * is not an image or the height is not positive.
     */
    public static Bitmap scaleBitmap(File file, int height) {
        if (file == null || height <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels. The sizes
        // stay non-positive when the file cannot be decoded as an image.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving would still be at least the target
        // height, so the decoded image is never shorter than needed. Example: a 4000 px tall image
        // and height 500 give 2, 4, then 8, since 4000 / 16 = 250 is too small.
        while (bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }
        // The width follows the decoded aspect ratio and is kept at least 1. For example, 375x500
        // decoded for height 300 gives width 225. The final scale also enlarges images shorter
        // than the requested height.
        int width = Math.max(1, Math.round(decoded.getWidth() * (height / (float) decoded.getHeight())));
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}
