/*
 * Works out how far to shrink a bitmap for decoding and drawing, given its original size, a
 * requested size and a scale type. calculateInSampleSize derives an integer sample factor from the
 * request and hands it to findSampleSize, which raises it until the result fits within
 * maxTextureSize. calculateMaxSampleSize gives the factor from that limit alone, and
 * calculateScale returns a float factor for the remaining resize. resolveSize fills in view sides
 * that are not known yet. maxTextureSize is set once in the static block and read by every
 * sample-size method.
 */
package app.bitmap;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Central static helper class containing methods for
 * calculating sizes related to bitmaps.
 */
public final class BitmapSizing {

    /**
     * Square limit for both sides: the GL-reported maximum texture size, floored at 2048.
     */
    private static ImageSize maxTextureSize;

    public static int calculateInSampleSize(ImageSize originSize,
                                            ImageSize requestedSize,
                                            ViewScaleType resizeMode,
                                            boolean allowOptimization) {
        final int width = originSize.getWidth();
        final int height = originSize.getHeight();
        final int reqWidth = requestedSize.getWidth();
        final int reqHeight = requestedSize.getHeight();

        int inSampleSize;
        switch (resizeMode) {
            // Keeps doubling while either half-side still exceeds its request. For example,
            // 4000x3000 to 1000x1000 stops at 2, with half-sides of 1000 and 750, while the
            // non-optimized branch gives max(4, 3) = 4.
            case FIT_INSIDE:
                if (allowOptimization) {
                    int halfWidth = width / 2;
                    int halfHeight = height / 2;
                    inSampleSize = 1;
                    while (halfWidth / inSampleSize > reqWidth
                            || halfHeight / inSampleSize > reqHeight
                    ) {
                        inSampleSize *= 2;
                    }
                } else {
                    inSampleSize = Math.max(width / reqWidth, height / reqHeight);
                }
                break;
            // Doubles only while both half-sides exceed the request, so one side may end near its
            // request. For 4000x3000 to 1000x1000 this gives 2 here, and min(4, 3) = 3 without
            // optimization.
            case CROP:
                if (allowOptimization) {
                    int halfWidth = width / 2;
                    int halfHeight = height / 2;
                    inSampleSize = 1;
                    while (halfWidth / inSampleSize > reqWidth
                            && halfHeight / inSampleSize > reqHeight
                    ) {
                        inSampleSize *= 2;
                    }
                } else {
                    inSampleSize = Math.min(width / reqWidth, height / reqHeight);
                }
                break;
            default:
                inSampleSize = 1;
        }
        // Integer division gives 0 when the request is larger than the source, e.g. 500 / 1000. A
        // factor of 0 would make findSampleSize divide by zero.
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        return findSampleSize(width, height, inSampleSize, allowOptimization);
    }

    public static float calculateScale(ImageSize originSize,
                                       ImageSize requestedSize,
                                       ViewScaleType resizeMode,
                                       boolean allowOptimization) {
        final int width = originSize.getWidth();
        final int height = originSize.getHeight();
        final int reqWidth = requestedSize.getWidth();
        final int reqHeight = requestedSize.getHeight();

        float ratioX = (float) width / reqWidth;
        float ratioY = (float) height / reqHeight;
        // True when the width is the side matched to the request: FIT_INSIDE with a relatively
        // wider source, or CROP with a relatively taller one. For 4000x3000 into 1000x1000 with
        // FIT_INSIDE, ratioX 4 >= ratioY 3, so the result is 1000x750.
        boolean fitInside =
                (ViewScaleType.FIT_INSIDE == resizeMode && ratioX >= ratioY)
                        || (ViewScaleType.CROP == resizeMode && ratioX < ratioY);
        int scaledWidth;
        int scaledHeight;
        if (fitInside) {
            scaledHeight = (int) (height / ratioX);
            scaledWidth = reqWidth;
        } else {
            scaledWidth = (int) (width / ratioY);
            scaledHeight = reqHeight;
        }

        // Without optimization only a shrink of both sides is reported, e.g. 1000 / 4000 = 0.25.
        // With optimization any change to both sides is returned, upscaling included; otherwise
        // the result is 1.
        if ((!allowOptimization && scaledWidth < width && scaledHeight < height)
                || (allowOptimization && scaledWidth != width && scaledHeight != height)) {
            return (float) scaledWidth / width;
        }
        return 1;
    }

    public static int calculateMaxSampleSize(ImageSize originSize) {
        final int width = originSize.getWidth();
        final int height = originSize.getHeight();
        final int maxWidth = maxTextureSize.getWidth();
        final int maxHeight = maxTextureSize.getHeight();

        // Rounds up so each side ends within the limit: 5000x3000 against 2048 gives
        // max(ceil(2.44), ceil(1.46)) = 3.
        int widthRatio = (int) Math.ceil((float) width / maxWidth);
        int heightRatio = (int) Math.ceil((float) height / maxHeight);
        return Math.max(widthRatio, heightRatio);
    }

    /**
     * Needs a sampleSize of at least 1, which calculateInSampleSize ensures. Doubling keeps a
     * power of two; otherwise the factor steps by one. So a 10000-wide source starting at 2 with
     * limit 2048 ends at 8 when optimized and at 5 otherwise.
     */
    private static int findSampleSize(int width,
                                      int height,
                                      int sampleSize,
                                      boolean allowOptimization) {
        final int maxWidth = maxTextureSize.getWidth();
        final int maxHeight = maxTextureSize.getHeight();

        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            if (allowOptimization) {
                sampleSize *= 2;
            } else {
                sampleSize += 1;
            }
        }
        return sampleSize;
    }

    /**
     * Each side is replaced on its own when zero or negative: a 0x300 view with a 1080x1920
     * fallback yields 1080x300.
     */
    public static ImageSize resolveSize(ImageAware sizedSource, ImageSize fallback) {
        int width = sizedSource.getWidth();
        if (width <= 0) {
            width = fallback.getWidth();
        }
        int height = sizedSource.getHeight();
        if (height <= 0) {
            height = fallback.getHeight();
        }
        return new ImageSize(width, height);
    }

    static {
        // The array starts zeroed, so if the driver writes nothing the 2048 floor below still
        // applies.
        int[] maxTextureSizes = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizes, 0);
        // never go below 2048 even if the driver reports less
        int maxSize = Math.max(maxTextureSizes[0], 2048);
        maxTextureSize = new ImageSize(maxSize, maxSize);
    }
}
