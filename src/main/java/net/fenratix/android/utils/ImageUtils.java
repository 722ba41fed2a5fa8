/*
 * Makes a blurred, brightened or darkened copy of a bitmap, either directly with blur or off the
 * main thread through FastBlurTask. blur shrinks the source and runs two horizontal-then-vertical
 * boxBlur passes over an int pixel array. It then shifts each colour channel by brightness,
 * bounded by clamp, and writes the pixels back.
 */
package net.fenratix.android.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Bitmap helpers: the blurred, darkened copy of a picture that profile headers use as their
 * background.
 */
public class ImageUtils {

    /**
     * Blurs a bitmap off the main thread; subclasses take the result in onPostExecute.
     */
    public static class FastBlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private final int brightness;
        private final int radius;
        private final float downscale;

        /**
         * @param brightness added to each colour channel of the result (negative darkens)
         * @param radius     blur radius in pixels of the downscaled bitmap
         * @param downscale  the bitmap is shrunk by this factor before blurring
         */
        public FastBlurTask(int brightness, int radius, float downscale) {
            this.brightness = brightness;
            this.radius = radius;
            this.downscale = downscale;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // No bitmap, or a null one, yields null, which onPostExecute receives like any other
            // result.
            if (bitmaps.length == 0 || bitmaps[0] == null) {
                return null;
            }
            return blur(bitmaps[0], brightness, radius, downscale);
        }
    }

    /**
     * Returns a new bitmap: the source shrunk by downscale, box-blurred twice with the radius
     * (close to a gaussian blur) and with brightness added to every channel.
     */
    public static Bitmap blur(Bitmap source, int brightness, int radius, float downscale) {
        // A downscale below 1 counts as 1, so the bitmap is never enlarged, and each side keeps at
        // least one pixel. For example, 1080 × 720 with downscale 8 becomes 135 × 90.
        int w = Math.max(1, Math.round(source.getWidth() / Math.max(1f, downscale)));
        int h = Math.max(1, Math.round(source.getHeight() / Math.max(1f, downscale)));
        // The scaled bitmap is copied as a mutable ARGB_8888 bitmap because setPixels needs a
        // mutable one. The source itself is never changed.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or less skips blurring, so only the brightness shift applies.
        if (radius > 0) {
            int[] tmp = new int[w * h];
            for (int pass = 0; pass < 2; pass++) {
                // Each pass blurs rows from pixels into tmp and then columns from tmp back into
                // pixels, so after both passes the result is in pixels.
                boxBlur(pixels, tmp, w, h, radius, true);
                boxBlur(tmp, pixels, w, h, radius, false);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = clamp(((p >> 16) & 0xFF) + brightness);
            int g = clamp(((p >> 8) & 0xFF) + brightness);
            int b = clamp((p & 0xFF) + brightness);
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n shrinks there. With radius 3, i = 0
                // averages positions 0 to 3 (n = 4), while an inner pixel averages 7. Each output
                // costs 2 × radius + 1 reads, so time grows with the radius.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0 to 255, where a signed shift would make
                    // it negative for opaque pixels.
                    a += (p >>> 24);
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Integer division truncates each channel's average before the channels are packed
                // back into one int.
                out[idx] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
