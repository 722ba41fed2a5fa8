/*
 * Asks a list of ImageHeaderParser instances, one at a time and in list order, for an int, an
 * ImageType or a boolean, reading from a file descriptor, an InputStream or a ByteBuffer. Each
 * public method wraps its source in a one-method callback and hands it to one of three loops, d, h
 * or l. Those loops stop at the first definite answer: not -1, not UNKNOWN, or true. Between
 * parsers each callback does its own cleanup: descriptor variants open a new stream per parser,
 * stream variants reset to one mark, and buffer variants pass the buffer to rc.a_2.d. A null
 * stream or buffer returns the no-answer value without consulting any parser.
 */
package com.bumptech.glide.load;

import ac.b_2;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A collection of static utility methods to obtain metadata from instances of
 * {@link com.bumptech.glide.load.ImageHeaderParser}.
 */
public final class a_2 {

    /**
     * Each parser gets its own stream, opened from the descriptor that rewinder.a() returns. The
     * finally releases that stream and calls rewinder.a() again, even when the parser throws,
     * before the next parser is tried.
     */
    public static int a(List<ImageHeaderParser> parsers,
                        final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool) throws IOException {
        return d(parsers, new k_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    return parser.e(is, byteArrayPool);
                } finally {
                    // is stays null if opening the stream threw, so release is skipped but
                    // rewinder.a() still runs.
                    if (is != null) {
                        is.release();
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream returns -1 at once, without calling any parser.
     */
    public static int b(List<ImageHeaderParser> parsers, final InputStream is,
                        final b_2 byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        final InputStream toUse;
        // wrap the InputStream in a buffered stream only if it does not support mark/reset
        if (is.markSupported()) {
            toUse = is;
        } else {
            toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // mark the BufferedInputStream before processing the image so we can reset for next use
        toUse.mark(5242880);

        return d(parsers, new k_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.e(toUse, byteArrayPool);
                } finally {
                    // Runs after the parser whose answer is returned as well, so the stream ends
                    // at its marked starting position.
                    toUse.reset();
                }
            }
        });
    }

    /**
     * A null buffer returns -1. Otherwise, after every parser, whether it answered or threw, the
     * buffer is passed to rc.a_2.d.
     */
    public static int c(List<ImageHeaderParser> parsers, final ByteBuffer buffer,
                        final b_2 byteArrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new k_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.b(buffer, byteArrayPool);
                } finally {
                    rc.a_2.d(buffer);
                }
            }
        });
    }

    // returns the first parser result other than -1
    private static int d(List<ImageHeaderParser> parsers, k_2 callback)
            throws IOException {
        // size is read once, and an empty list returns -1 without calling the callback. Example:
        // results -1 then 3 give 3, and a third parser is never consulted.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            // An IOException from the callback ends the loop and propagates; the callback's
            // finally has already run for that parser.
            final int result = callback.a(parser);
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Same per-parser stream handling as a(...), but parser.d gives an ImageType; there is no pool
     * argument to the parser here.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers,
                                                final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool) throws IOException {
        return h(parsers, new l_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    return parser.d(is);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream yields UNKNOWN. Otherwise it uses the same mark-and-reset scheme as b(...),
     * with the same readlimit.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final InputStream is,
                                                final b_2 byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        final InputStream toUse;
        // wrap the InputStream in a buffered stream only if it does not support mark/reset
        if (is.markSupported()) {
            toUse = is;
        } else {
            toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // mark the BufferedInputStream before processing the image so we can reset for next use
        toUse.mark(5242880);

        return h(parsers, new l_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.d(toUse);
                } finally {
                    toUse.reset();
                }
            }
        });
    }

    /**
     * Takes no pool, unlike the other buffer variants; parser.c reads the buffer, and rc.a_2.d
     * follows each attempt.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
            throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return h(parsers, new l_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.c(buffer);
                } finally {
                    rc.a_2.d(buffer);
                }
            }
        });
    }

    // returns the first parser result that is not UNKNOWN
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers, l_2 callback)
            throws IOException {
        // Example: UNKNOWN then a recognised type returns that type; an empty list, or UNKNOWN
        // from every parser, yields UNKNOWN.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final ImageHeaderParser.ImageType result = callback.a(parser);
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Descriptor variant for the boolean question, with the same stream-per-parser and
     * rewinder.a() handling as a(...).
     */
    public static boolean i(List<ImageHeaderParser> parsers,
                            final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool) throws IOException {
        return l(parsers, new j_2() {
            @Override
            public boolean a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    return parser.f(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream yields false. Otherwise it marks and resets as in b(...), so every parser
     * starts reading at the same position.
     */
    public static boolean j(List<ImageHeaderParser> parsers, final InputStream is,
                            final b_2 byteArrayPool) throws IOException {
        if (is == null) {
            return false;
        }

        final InputStream toUse;
        // wrap the InputStream in a buffered stream only if it does not support mark/reset
        if (is.markSupported()) {
            toUse = is;
        } else {
            toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // mark the BufferedInputStream before processing the image so we can reset for next use
        toUse.mark(5242880);

        return l(parsers, new j_2() {
            @Override
            public boolean a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.f(toUse, byteArrayPool);
                } finally {
                    toUse.reset();
                }
            }
        });
    }

    /**
     * A null buffer yields false, and rc.a_2.d follows each parser's attempt on the buffer.
     */
    public static boolean k(List<ImageHeaderParser> parsers, final ByteBuffer buffer,
                            final b_2 byteArrayPool) throws IOException {
        if (buffer == null) {
            return false;
        }

        return l(parsers, new j_2() {
            @Override
            public boolean a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(buffer, byteArrayPool);
                } finally {
                    rc.a_2.d(buffer);
                }
            }
        });
    }

    // true as soon as any parser matches
    private static boolean l(List<ImageHeaderParser> parsers, j_2 callback)
            throws IOException {
        // Only a true result stops the loop. False from every parser, or no parsers at all, gives
        // false.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final boolean result = callback.a(parser);
            if (result) {
                return result;
            }
        }

        return false;
    }


    /**
     * Callback for h, in which UNKNOWN means the parser gave no answer.
     */
    private interface l_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Callback for d, in which -1 means the parser gave no answer.
     */
    private interface k_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Callback for l, in which false means no match, so the next parser is tried.
     */
    private interface j_2 {
        boolean a(ImageHeaderParser parser) throws IOException;
    }
}
