/*
 * Holds one case file that the user can edit locally: brightness, contrast, a crop rectangle,
 * conceal points and rotation. All instances share a static LRU cache of bitmaps, keyed by the
 * file id. loadImageWithOptions finds a base bitmap in one of three ways: from the cache, by
 * decoding the local file or taking a video thumbnail, or by downloading it through
 * ImageCacheManager. deliverBitmap then runs applyAllEdits and the rotation on a worker thread and
 * posts the result through a Handler. The byte-array constructor decodes and writes the file on
 * its own thread, and loadImageWithOptions re-polls every 16 ms while its flag is set.
 * prepareUpload renders the same edits into a JPEG for upload.
 */
package net.fenratix.android.cases.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import imagerotation.ImageRotationReader;

import imageloader.ImageCacheManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import streams.StreamUtils;

import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

public class MutableCaseFile extends CaseFile {

    /**
     * Side of each conceal square as a fraction of the larger output side: a 2000 px wide crop
     * gives 200 px squares.
     */
    private static final float PERCENTAGE_BLUR_SIZE = 0.1f;
    /**
     * Each conceal patch is shrunk to this fraction and stretched back, which pixelates it. The
     * same value is the margin added around the conceal-point bounding box.
     */
    private static final float SCALE_AMOUNT = 0.05f;

    /**
     * setContrast sets this and setBrightness clears it; applyAllEdits reads it to order the two
     * filters.
     */
    private boolean contrastToggledLast;
    /**
     * sizeOf returns each bitmap's byte count, so the capacity is a byte budget. Being static, one
     * cache serves every instance; keys are ids, plus the id with "_return" appended.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8454272) {
        @Override
        protected int sizeOf(String filename, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * Crop in fractions of the bitmap, 0..1 for images. For non-images it runs -1..1 around the
     * centre, and toPixelRect converts it.
     */
    public RectF sourceRect = new RectF(0, 0, 1, 1);
    /**
     * Crop used by applyAllEdits when the given rectangle is null, empty or disabled.
     */
    private RectF defaultImageRect = new RectF(0, 0, 1, 1);
    /**
     * Points in 0..1 bitmap fractions; each marks the centre of a pixelated square.
     */
    private List<PointF> concealPoints = new ArrayList<>();
    /**
     * Null is treated as 0, no change, by getBrightness and applyAllEdits.
     */
    private Float brightness;
    /**
     * Null is treated as 1, no change, by getContrast and applyAllEdits.
     */
    private Float contrast;
    /**
     * Set by every edit setter; isDirty reports it together with the deleted flag.
     */
    public boolean needsUpload = false;
    private File file;
    /**
     * Rendered JPEG for images. For videos it is preferred over file when uploading and when
     * taking thumbnails.
     */
    private File uploadFile;
    private boolean constrainToSquare;
    /**
     * Degrees. It is applied after the other edits in deliverBitmap and prepareUpload, and
     * prepareUpload resets it to 0 once it is baked into the JPEG.
     */
    private int rotation = 0;

    /**
     * URLs with a download in flight, so that repeated loads start only one download per URL.
     * Every completion drains all queued listeners in listenerPairs, whatever URL they were
     * waiting for.
     */
    private List<String> downloadingImages = new ArrayList<>();
    // Listeners waiting for a download hold their views: transient keeps them out of the post's JSON.
    private transient List<ListenerPair> listenerPairs = new ArrayList<>();
    /**
     * Set while the byte-array constructor's worker is still decoding and writing;
     * loadImageWithOptions waits for it to be false.
     */
    private boolean asyncDecodingAndCompressingInProgress;

    /**
     * One queued request: the listener to notify and the options to render its bitmap with.
     */
    private static class ListenerPair {
        private ResultListener listener;
        private CaseFileOptions options;

        public ListenerPair(ResultListener listener, CaseFileOptions options) {
            this.listener = listener;
            this.options = options;
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Gives a new local file an id of "local" plus a random UUID and marks it for upload. The MIME
     * type comes from the extension: .mp4 or .3gp become video with the full centred crop
     * (-1,-1,1,1), .jpg or .jpeg become JPEG, and any other extension leaves mimeType unchanged.
     */
    private void initFromFile(File imageFile) {
        setId("local" + UUID.randomUUID().toString());
        setNeedsUpload(true);
        String fileName = imageFile.getPath();
        if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp")) {
            mimeType = "video/mp4";
            sourceRect = new RectF(-1, -1, 1, 1);
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            mimeType = "image/jpeg";
        }
        this.file = imageFile;
    }

    /**
     * Creates a captured image from its raw bytes. On a worker thread it reads the rotation from
     * the bytes, caches a screen-sized decode under the new id, and writes the bytes, rotated if
     * needed, to the file, which also sets size. Loads wait until the flag is cleared.
     */
    public MutableCaseFile(File originalImageFile, final byte[] imageBytes) {
        initFromFile(originalImageFile);
        constrainToSquare = true;
        synchronized(this) {
            asyncDecodingAndCompressingInProgress = true;
        }

        new Thread() {
            public void run() {
                int imageRotation = ImageRotationReader.INSTANCE.getRotation(imageBytes);
                sourceRect = new RectF(0, 0, 1, 1);
                defaultImageRect = new RectF(sourceRect);
                cacheDecodedBitmap(imageBytes, imageRotation);
                saveImageBytes(imageBytes, imageRotation, 1);
                synchronized(this) {
                    asyncDecodingAndCompressingInProgress = false;
                }
            }
        }.start();
    }

    /**
     * Wraps an existing local file whose size is already known. The crop is set to the full
     * centred rectangle whatever the extension.
     */
    public MutableCaseFile(File originalImageFile, CaseFile.Size size) {
        initFromFile(originalImageFile);
        this.size = size;
        sourceRect = new RectF(-1, -1, 1, 1);
    }

    /**
     * Copies the server-side fields from another case file and starts with no edits.
     */
    public MutableCaseFile(CaseFile copyFrom) {
        copyFrom(copyFrom);
    }

    /**
     * Converts a fractional crop to whole pixels, truncating each side. For non-images each edge
     * is first mapped with (v+1)/2. Example: (-0.5,-0.5,0.5,0.5) on 1000×800 becomes
     * (0.25,0.25,0.75,0.75), which is Rect(250,200,750,600).
     */
    private Rect toPixelRect(RectF percentageRect, Bitmap bitmap) {
        RectF pixels = new RectF(percentageRect);
        if(isNonImage()) {
            // If it's a non-image the cropping is quite different so get the offset from the center
            pixels.bottom = (percentageRect.bottom + 1) / 2;
            pixels.top = (percentageRect.top + 1) / 2;
            pixels.left = (percentageRect.left + 1) / 2;
            pixels.right = (percentageRect.right + 1) / 2;
        }
        int left = (int) (bitmap.getWidth() * pixels.left);
        int top = (int) (bitmap.getHeight() * pixels.top);
        int right = (int) (bitmap.getWidth() * pixels.right);
        int bottom = (int) (bitmap.getHeight() * pixels.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Runs applyAllEdits with every option turned on.
     */
    private Bitmap applyEdits(Bitmap bitmapToModify, Float brightness, Float contrast, RectF rectangle, List<PointF> concealPoints) {
        return applyAllEdits(bitmapToModify, brightness, contrast, rectangle, concealPoints, new CaseFileOptions(true));
    }

    /**
     * Synchronized on this instance, so one render runs at a time. The order is: optional upscale
     * toward options.sizer's target, brightness and contrast filters, pixelation of conceal
     * points, then a crop into a new bitmap. A null input returns null.
     */
    private synchronized Bitmap applyAllEdits(Bitmap bitmapToModify, Float brightness, Float contrast, RectF rectangle, List<PointF> concealPoints, CaseFileOptions options) {
        if(options == null) {
            options = new CaseFileOptions(true);
        }
        if(bitmapToModify == null) {
            return null;
        }

        // if we should upsize, upsize before cropping/scaling the rect
        Bitmap workingBitmap;
        ImageUrlSizer sizer = options.sizer;
        ImageSize desiredSize = null;
        if(sizer != null) {
            desiredSize = sizer.getTargetSize();
        }
        if(desiredSize == null) {
            workingBitmap = bitmapToModify;
        }
        else {
            // If the aspect ratios match, the image is scaled straight to the target. Otherwise it
            // is scaled so its shorter side meets the target. Example: 400×300 to 800×800 gives
            // ratio 300/800 = 0.375, height 800 and width 1.333 × 800 ≈ 1066. A square source with
            // a non-square target keeps its size here.
            float sourceRatio = ((float) bitmapToModify.getWidth()) / bitmapToModify.getHeight();
            float targetRatio = ((float) desiredSize.getWidth()) / desiredSize.getHeight();

            float resizedHeight = bitmapToModify.getHeight();
            float resizedWidth = bitmapToModify.getWidth();
            if(sourceRatio == targetRatio) {
                resizedHeight = desiredSize.getHeight();
                resizedWidth = desiredSize.getWidth();
            }
            else if (resizedHeight < resizedWidth) {
                float sourceHeight = bitmapToModify.getHeight();
                float targetHeight = desiredSize.getHeight();
                float ratio = sourceHeight / targetHeight;
                resizedHeight = resizedHeight / ratio;
                resizedWidth = sourceRatio * resizedHeight;
            } else if (resizedWidth < resizedHeight) {
                float sourceWidth = bitmapToModify.getWidth();
                float targetWidth = desiredSize.getWidth();
                float ratio = sourceWidth / targetWidth;
                resizedWidth = resizedWidth / ratio;
                resizedHeight = resizedWidth / sourceRatio;
            }

            // at this point need to make sure resized width / height
            // are large enough to accommodate the resolution
            if(resizedWidth > 0 && resizedHeight > 0) {
                // Grows both sides by a rising factor (1.2, then 1.4, then 1.6, and so on) until
                // the target fits in both. Example: 100×100 toward 200×200 goes 120, 168, then
                // 268.8.
                float growthFactor = 1.2f;
                while (((resizedWidth) < desiredSize.getWidth()) ||
                        ((resizedHeight) < desiredSize.getHeight())) {
                    resizedWidth = growthFactor * resizedWidth;
                    resizedHeight = growthFactor * resizedHeight;
                    growthFactor += 0.2f;
                }

                // Scaled without bilinear filtering; the float sizes are truncated.
                workingBitmap = Bitmap.createScaledBitmap(bitmapToModify, (int) (resizedWidth), (int) (resizedHeight), false);
            }
            else {
                workingBitmap = bitmapToModify;
            }
        }

        // With every option off, only the upscaled bitmap is returned, uncropped.
        if(!options.hasAnyEnabled()) {
            return workingBitmap;
        }

        // A missing or disabled value becomes neutral, so the test below skips the GPU pass when
        // nothing would change.
        if(brightness == null || !options.useBrightness) {
            brightness = 0f;
        }
        if(contrast == null || !options.useContrast) {
            contrast = 1f;
        }

        if((options.useBrightness || options.useContrast) && (brightness != 0f || contrast != 1f)) {
            GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter(brightness);
            GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(contrast);
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            // The value adjusted most recently is applied last: contrast last after setContrast,
            // brightness last after setBrightness.
            if(contrastToggledLast) {
                group.addFilter(brightnessFilter);
                group.addFilter(contrastFilter);
            }
            else {
                group.addFilter(contrastFilter);
                group.addFilter(brightnessFilter);
            }
            GPUImage gpuImage = new GPUImage(App.getAppContext());
            gpuImage.setFilter(group);
            workingBitmap = gpuImage.getBitmapWithFilterApplied(workingBitmap);
        }

        if(rectangle != null) {
            Logger.logTagged("mutable_case_file_rectangles", "" + rectangle.width() + " " + rectangle.height() + workingBitmap.getWidth() + " " + workingBitmap
                    .getHeight());
        }

        int width;
        int height;
        // If there is no usable crop, the output keeps the full size and rectangle falls back to
        // defaultImageRect. Otherwise the output takes the size of the crop in pixels.
        if(rectangle == null || ((rectangle.width() <= 0) || rectangle.height() <= 0) || !options.useSourceRect) {
            rectangle = defaultImageRect;
            width = workingBitmap.getWidth();
            height = workingBitmap.getHeight();
        }
        else {
            Rect pixelsToUse = toPixelRect(rectangle, workingBitmap);
            width = pixelsToUse.width();
            height = pixelsToUse.height();
        }

        Paint paint = new Paint();
        Bitmap concealedWorking;
        // Conceal points are drawn onto a copy, so workingBitmap itself is left untouched.
        if(concealPoints != null && options.useConcealPoints && concealPoints.size() > 0) {
            concealedWorking = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap
                    .getHeight(), workingBitmap.getConfig());
            Canvas canvas = new Canvas(concealedWorking);

            canvas.drawBitmap(workingBitmap, 0, 0, paint);
            // The square size comes from the crop size, not the full bitmap. Example: a 1000×600
            // crop gives 100 px squares.
            int blurSize = (int) (Math.max(width, height) * PERCENTAGE_BLUR_SIZE);
            for (int i = 0; i < concealPoints.size(); i++) {
                PointF point;
                // An index that is no longer in the list is skipped, not thrown.
                try {
                    point = concealPoints.get(i);
                } catch (IndexOutOfBoundsException e) {
                    continue;
                }
                Point pixelPoint = new Point();
                // Moves from the centre to the top-left corner. Example: (0.5,0.5) on 1000×800
                // with 100 px squares gives (450,350).
                pixelPoint.x = (int) (point.x * concealedWorking.getWidth() - blurSize / 2);
                pixelPoint.y = (int) (point.y * concealedWorking.getHeight() - blurSize / 2);
                Matrix matrix = new Matrix();
                matrix.setScale(SCALE_AMOUNT, SCALE_AMOUNT);

                int widthToUse = blurSize;
                // The square is clipped at the right and bottom edges. A negative left or top
                // offset shrinks the size by the overhang and is clamped to 0: x = -30 leaves a 70
                // px width.
                if(pixelPoint.x + blurSize > concealedWorking.getWidth()) {
                    widthToUse = concealedWorking.getWidth() - pixelPoint.x;
                }
                if(pixelPoint.x < 0) {
                    widthToUse += pixelPoint.x;
                    pixelPoint.x = 0;
                }
                int heightToUse = blurSize;
                if(pixelPoint.y + blurSize > concealedWorking.getHeight()) {
                    heightToUse = concealedWorking.getHeight() - pixelPoint.y;
                }
                if(pixelPoint.y < 0) {
                    heightToUse += pixelPoint.y;
                    pixelPoint.y = 0;
                }
                // At 5%, a side under 10 px rounds to 0 and the point is skipped: 9 × 0.05 = 0.45
                // rounds to 0, while 10 gives 1.
                int scaledWidth = Math.round(widthToUse * SCALE_AMOUNT);
                int scaledHeight = Math.round(heightToUse * SCALE_AMOUNT);
                if(scaledWidth == 0 || scaledHeight == 0) {
                    continue;
                }

                // A very small sample is doubled to 10%, giving finer blocks on small patches.
                if(scaledWidth < 4 || scaledHeight < 4) {
                    matrix.postScale(2, 2);
                }

                // The region is downsampled through the matrix and then drawn back stretched over
                // the same rectangle, which produces the blocky pixelation.
                Bitmap localBlurred = Bitmap.createBitmap(concealedWorking, pixelPoint.x, pixelPoint.y, widthToUse, heightToUse, matrix, true);
                canvas.drawBitmap(localBlurred, null, new RectF(pixelPoint.x, pixelPoint.y, pixelPoint.x + widthToUse, pixelPoint.y + heightToUse), null);
            }
        }
        else {
            concealedWorking = workingBitmap;
        }
        // getConfig can return null; ARGB_8888 is used in that case.
        Bitmap.Config config = workingBitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        // Bitmap.createBitmap throws for a non-positive side, so the sizes are logged just before
        // the call.
        if(width <= 0 || height <= 0) {
            Logger.logWarning("Creating new bitmap will fail here because height or width is less than 1. Original size: width: " + workingBitmap.getWidth() + " height: " + workingBitmap.getHeight());
        }
        Bitmap newBM = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(newBM);

        // The crop region of the concealed bitmap is stretched into newBM. When useSourceRect is
        // off, the whole image is used.
        Rect imagePixels = toPixelRect(new RectF(0, 0, 1, 1), concealedWorking);
        if(options.useSourceRect) {
            imagePixels = toPixelRect(rectangle, concealedWorking);
        }

        canvas.drawBitmap(concealedWorking, imagePixels,
                new RectF(0, 0, newBM.getWidth(), newBM.getHeight()), paint);
        return newBM;
    }

    public void invalidateCache() {
        clearCachedBitmaps();
    }

    /**
     * Decodes a downsampled copy near screen width, which also sets size to the full bounds. It
     * rotates the copy if needed, recycles the unrotated one and caches the result under the id.
     * Empty or null bytes do nothing.
     */
    private void cacheDecodedBitmap(byte[] imageBytes, int imageRotation) {
        if (imageBytes != null && imageBytes.length > 0) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            Bitmap bitmap = decodeSampled(imageBytes, screenWidth);
            Logger.logInfo("BITMAP_BYTES cache " +bitmap.getWidth() + " " + bitmap.getHeight());
            // check on rotation
            if(imageRotation != 0) {
                Bitmap rotatedBitmap = rotateBitmap(bitmap, imageRotation);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }

            String key = getId();
            if(key != null && bitmap != null) {
                cache.put(key, bitmap);
            }
        }
    }

    public boolean isConstrainToSquare() {
        return constrainToSquare;
    }

    /**
     * Copies metadata only; imageUrl is taken through getImageUrl(null). file, uploadFile and
     * rotation are left untouched. resetEdits runs after mimeType is copied, so the crop matches
     * the copied type.
     */
    public void copyFrom(CaseFile copyFrom) {
        setId(copyFrom.getId());
        createdAt = copyFrom.getCreatedAt();
        updatedAt = copyFrom.getUpdatedAt();
        caseId = copyFrom.getCaseId();
        mimeType = copyFrom.getMimeType();
        fileSize = copyFrom.getFileSize();
        position = copyFrom.getPosition();
        imageUrl = copyFrom.getImageUrl(null);
        sourceUrl = copyFrom.getSourceUrl();
        deleted = copyFrom.isDeleted();
        title = copyFrom.getTitle();
        size = copyFrom.getSize();
        resetEdits();
    }

    /**
     * Uses a cached bitmap under the id if there is one and it is not recycled; otherwise it
     * builds a thumbnail from the video. It never returns null: a 1×1 blank bitmap stands in when
     * no thumbnail can be made.
     */
    private Bitmap loadVideoThumbnail(String videoFile, int kind) {
        Bitmap fullBitmap = cache.get(getId());
        if(fullBitmap == null || fullBitmap.isRecycled()) {
            fullBitmap = ThumbnailUtils.createVideoThumbnail(videoFile, kind);
        }
        if(fullBitmap != null) {
            return fullBitmap;
        }
        else {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Doubles inSampleSize until the smaller side divided by it is at most 1.5 × maxWidth.
     * Example: 4000×3000 at width 1080 has a limit of 1620; 3000 exceeds it, so the sample becomes
     * 2 and the decode is 2000×1500. RGB_565 uses 2 bytes per pixel and has no alpha.
     */
    private Bitmap decodeSampled(byte[] source, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        size = readImageBounds(source, options);
        int smallerSide = Math.min(options.outWidth, options.outHeight);

        options.inJustDecodeBounds = false;
        int inSampleSize = 1;
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        while ((smallerSide / options.inSampleSize) > (maxWidth * 1.5f)) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(source, 0, source.length, options);
    }

    /**
     * Bounds-only decode. It records the raw size in the size field, returns it, and turns bounds
     * mode back off.
     */
    private Size readImageBounds(byte[] source, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, options);
        size = new CaseFile.Size(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return size;
    }

    /**
     * Base image for prepareUpload. It checks the cache, then the local file (a video thumbnail,
     * or a full-size RGB_565 decode, which is cached), and with no local file falls back to the
     * image loader's cache by sourceUrl, which can give null.
     */
    private Bitmap loadBitmap() {
        Bitmap originalBitmap = cache.get(getId());
        if (originalBitmap == null) {
            if(file != null && file.exists()) {
                if(isNonImage()) {
                    originalBitmap = loadVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    cache.put(getId(), originalBitmap);
                    return originalBitmap;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                String key = getId();
                if(key != null && originalBitmap != null) {
                    cache.put(key, originalBitmap);
                }
            }
            else {
                originalBitmap = ImageCacheManager.getInstance().getCachedBitmap(sourceUrl);
            }
        }
        return originalBitmap;
    }

    /**
     * Removes both cache keys for this id; the next load decodes again.
     */
    private void clearCachedBitmaps() {
        cache.remove(getId());
        cache.remove(getId() + "_return");
    }

    /**
     * Images are re-rendered with all edits and rotation into a JPEG in the cache dir and
     * returned, or null when the JPEG cannot be written. Videos are returned unedited, preferring
     * uploadFile over file.
     */
    public File prepareUpload(Context context) {
        Logger.logDebug("[6. UPLOAD PREPARATION] Creating file for upload - " +
                       "Type: " + (isNonImage() ? "Video" : "Image") +
                       ", Original file: " + (file != null ? file.getAbsolutePath() : "null") +
                       ", Rotation: " + rotation);
        
        if (isNonImage()) {
            // Videos are uploaded as they are, without edits or rotation
            File videoFile = (uploadFile != null) ? uploadFile : file;
            Logger.logDebug("[6. UPLOAD PREPARATION] Video upload file: " + 
                           (videoFile != null ? videoFile.getAbsolutePath() : "null") + 
                           ", Size: " + (videoFile != null ? videoFile.length() : 0) + " bytes");
            return videoFile;
        } else if (uploadFile == null) {
            // The JPEG goes to the cache dir and is named after the id. An existing file is
            // deleted so that it is rewritten.
            uploadFile = new File(context.getCacheDir(), getId() + "-uploadCase");
        } else if (uploadFile.exists()) {
            uploadFile.delete();
        }
        // Clears the screen-sized decode so that loadBitmap decodes the local file at full
        // resolution for upload.
        clearCachedBitmaps();

        Bitmap editedBitmap = applyEdits(loadBitmap(), brightness, contrast, sourceRect, concealPoints);
        // The crop and conceal points are fractions of the unrotated image, so rotation is applied
        // after them. If saving fails, rotation keeps its value.
        editedBitmap = rotateBitmap(editedBitmap, rotation);
        if (!saveBitmapToFile(editedBitmap, uploadFile)) {
            return null;
        }
        Logger.logDebug("[6. UPLOAD PREPARATION] Image processed with rotation " + rotation + " - resetting rotation to 0");
        rotation = 0;
        return uploadFile;
    }

    /**
     * Sets brightness, contrast and conceal points to neutral values and resets the crop to the
     * full frame in the coordinates of this type. Rotation is not reset.
     */
    private void resetEdits() {
        brightness = 0f;
        contrast = 1f;
        concealPoints = new ArrayList<>();
        if(isNonImage()) {
            sourceRect = new RectF(-1, -1, 1, 1);
        }
        else {
            sourceRect = new RectF(0, 0, 1, 1);
        }
    }

    /**
     * Also clears the whole shared image loader cache. The deleted flag makes isDirty true.
     */
    public void delete() {
        deleteFiles();
        clearCachedBitmaps();
        ImageCacheManager.getInstance().clearCache();
        deleted = true;
    }

    public void deleteFiles() {
        if (file != null) {
            file.delete();
            file = null;
        }
        if (uploadFile != null) {
            uploadFile.delete();
            uploadFile = null;
        }
    }

    /**
     * A null bitmap reports an error at once on the calling thread. Otherwise the edit fields are
     * read on a worker thread when it runs, so they reflect any edits made up to then. The
     * listener is called through uiThreadHandler.
     */
    public void deliverBitmap(final ResultListener listener, final CaseFileOptions options, final Bitmap bitmapToModify, final Handler uiThreadHandler) {
        if(bitmapToModify == null) {
            listener.onError(new FailReason(FailReason.FailType.UNKNOWN, new NullPointerException("bitmapToModify was null")));
            return;
        }

        new Thread(() -> {
            final Bitmap rotatedBitmap;
            final Bitmap editedBitmap = applyAllEdits(bitmapToModify, brightness, contrast, sourceRect, concealPoints, options);

            if(options.useRotation) {
                rotatedBitmap = rotateBitmap(editedBitmap, getRotation());
            }
            else {
                rotatedBitmap = editedBitmap;
            }

            uiThreadHandler.post(() -> listener.onBitmapReady(rotatedBitmap));
        }).start();
    }

    /**
     * Top-right corner of the conceal points' bounding box, plus a 0.05 margin. Coordinates start
     * at 0, so negative coordinates never win. Example: (0.2,0.3) and (0.6,0.1) give (0.65,0.35).
     */
    public PointF getMaxConcealPoint() {
        int pointCount = concealPoints.size();
        if(pointCount == 0) {
            return new PointF(0, 0);
        }
        float maxY = 0;
        float maxX = 0;
        for(PointF point : concealPoints) {
            if(maxY < point.y) {
                maxY = point.y;
            }
            if(maxX < point.x) {
                maxX = point.x;
            }
        }
        return new PointF(maxX + SCALE_AMOUNT, maxY + SCALE_AMOUNT);
    }

    /**
     * Normalizes a null brightness to 0 on first read.
     */
    public float getBrightness() {
        if(brightness == null) {
            brightness = 0f;
        }
        return brightness;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PointF> getConcealPoints() {
        return concealPoints;
    }

    /**
     * Normalizes a null contrast to 1 on first read.
     */
    public float getContrast() {
        if(contrast == null) {
            contrast = 1f;
        }
        return contrast;
    }

    public File getFile() {
        return file;
    }

    /**
     * The Handler is bound to the calling thread's Looper, and both the retry and the listener
     * callbacks run on it. While the constructor's worker runs, the call re-posts itself every 16
     * ms. It then tries the cache and the local file, caching any decode, and downloads only when
     * both fail.
     */
    public void loadImageWithOptions(final ResultListener listener, final CaseFileOptions options) {
        final Handler handler = new Handler();
        synchronized(this) {
            if(asyncDecodingAndCompressingInProgress) {
                handler.postDelayed(() -> loadImageWithOptions(listener, options), 16);
                return;
            }
        }
        Bitmap originalBitmap = null;
        if(getId() != null) {
            originalBitmap = cache.get(getId());
        }
        if(originalBitmap == null || originalBitmap.isRecycled()) {
            if(file != null) {
                if(isNonImage()) {
                    // Video thumbnails come from the upload file when one exists, and otherwise
                    // from the original file.
                    String path = uploadFile != null ? uploadFile.getAbsolutePath() : file.getAbsolutePath();
                    originalBitmap = loadVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    if(originalBitmap != null) {
                        cache.put(getId(), originalBitmap);
                    }
                }
                else {
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
                    if(originalBitmap != null) {
                        cache.put(getId(), originalBitmap);
                    }
                }
            }
        }

        if(originalBitmap == null) {
            // Videos download the large image URL, images the source URL. The listener is queued
            // before the duplicate check, so a second request joins the download already in
            // flight.
            listenerPairs.add(new ListenerPair(listener, options));
            String downloadImageUrl;
            if(isNonImage()) {
                downloadImageUrl = getImageUrl(ImageUrlSizer.CASE_LARGE);
            }
            else {
                downloadImageUrl = getSourceUrl();
            }
            if(!downloadingImages.contains(downloadImageUrl)) {
                downloadingImages.add(downloadImageUrl);

                // download the image and hand it to every waiting listener
                ImageCacheManager manager = ImageCacheManager.getInstance();
                ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failure) {
                        downloadingImages.remove(imageUri);
                        // Drains from the end, so each remove(i) leaves the indices still to visit
                        // unchanged.
                        for (int i = listenerPairs.size() - 1; i >= 0; i--) {
                            listenerPairs.remove(i).listener.onError(failure);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        for (int i = listenerPairs.size() - 1; i >= 0; i--) {
                            ListenerPair pair = listenerPairs.remove(i);
                            // Each waiting request gets its own render with its own options. The
                            // downloaded bitmap is not put in this class's cache.
                            deliverBitmap(pair.listener, pair.options, loadedImage, handler);
                        }
                        downloadingImages.remove(imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        downloadingImages.remove(imageUri);
                        for (int i = listenerPairs.size() - 1; i >= 0; i--) {
                            listenerPairs.remove(i).listener.onError(new FailReason(FailReason.FailType.UNKNOWN, new Throwable()));
                        }
                    }
                };
                manager.loadImage(downloadImageUrl, imageLoadListener);
            }
        }
        else {
            deliverBitmap(listener, options, originalBitmap, handler);
        }


    }

    /**
     * Enables every option with the given sizer; context is not used.
     */
    @Override
    public void loadImageWithSizer(Context context, ResultListener resultListener, ImageUrlSizer sizer) {
        CaseFileOptions fileOptions = new CaseFileOptions(true, sizer);
        loadImageWithOptions(resultListener, fileOptions);
    }

    public int getRotation() {
        return rotation;
    }

    public RectF getSourceRect() {
        return sourceRect;
    }

    /**
     * Bottom-left corner of the conceal points' bounding box, minus a 0.05 margin. Coordinates
     * start at 1, so values above 1 never win. Example: (0.2,0.3) and (0.6,0.1) give (0.15,0.05).
     */
    public PointF getMinConcealPoint() {
        if(concealPoints.size() == 0) {
            return new PointF(0, 0);
        }
        float minX = 1;
        float minY = 1;
        for(PointF point : concealPoints) {
            if(minX > point.x) {
                minX = point.x;
            }
            if(minY > point.y) {
                minY = point.y;
            }
        }
        return new PointF(minX - SCALE_AMOUNT, minY - SCALE_AMOUNT);
    }

    @Override
    public String getImageUrl(ImageUrlSizer sizer) {
        if(this.file == null || !file.exists()) {
            return super.getImageUrl(sizer);
        }
        else {
            return Uri.fromFile(file).toString();
        }
    }

    /**
     * Returns whether the JPEG was written. Write failures, and a null bitmap, are printed and
     * return false; f may then be left empty or partial.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, File f) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Clearing contrastToggledLast makes brightness the filter applied last.
     */
    public void setBrightness(float brightness) {
        clearCachedBitmaps();
        contrastToggledLast = false;
        this.needsUpload = true;
        this.brightness = brightness;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    /**
     * Scales the stored size by the crop's fraction of the frame. Non-image crops span 2 units, so
     * they are halved. Example: 4000×3000 with a crop 0.5 wide and 0.25 tall gives 2000×750; a
     * full video crop of width 2 gives factor 1.
     */
    @Override
    public Size getSize() {
        float scaleFactor = 1;
        if(isNonImage()) {
            scaleFactor = 2;
        }
        RectF rect = getSourceRect();
        float x = rect.width() / scaleFactor;
        float y = rect.height() / scaleFactor;
        Size normal = super.getSize();
        Size resizedCaseFileSize = new CaseFile.Size(normal.width, normal.height);

        resizedCaseFileSize.width = (int) (resizedCaseFileSize.width * x);
        resizedCaseFileSize.height = (int) (resizedCaseFileSize.height * y);
        return resizedCaseFileSize;
    }

    /**
     * Stores the caller's list itself, so later changes to it affect renders.
     */
    public void setConcealPoints(List<PointF> concealPoints) {
        clearCachedBitmaps();
        this.needsUpload = true;
        this.concealPoints = concealPoints;
    }

    @Override
    public String getSourceUrl() {
        // A local file, even if it no longer exists, takes priority over the server URL.
        if(file != null) {
            return Uri.fromFile(file).toString();
        }
        else {
            return super.getSourceUrl();
        }
    }

    /**
     * Setting contrastToggledLast makes contrast the filter applied last.
     */
    public void setContrast(float contrast) {
        clearCachedBitmaps();
        contrastToggledLast = true;
        this.needsUpload = true;
        this.contrast = contrast;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setNeedsUpload(boolean needsUpload) {
        this.needsUpload = needsUpload;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Unlike the other edit setters, it leaves the cache alone; rotation is applied to each render
     * afterwards.
     */
    public void setRotation(int rotation) {
        Logger.logDebug("[3. CASE INTEGRATION] Setting rotation from " + this.rotation + " to " + rotation + " degrees");
        this.needsUpload = true;
        this.rotation = rotation;
    }

    public void setSourceRect(RectF sourceRect) {
        clearCachedBitmaps();
        this.needsUpload = true;
        this.sourceRect = sourceRect;
    }

    /**
     * The extension is read only when mimeType is empty and imageUrl is set. Then anything not
     * ending in ".jpg" counts as non-image, ".jpeg" included.
     */
    @Override
    public boolean isNonImage() {
        if(! TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(imageUrl)) {
            return super.isNonImage();
        }
        String lastFourLetters = imageUrl.substring(imageUrl.length() - 4, imageUrl.length());
        return !lastFourLetters.equals(".jpg");
    }

    /**
     * An equal title returns early; this setter does not mark the file for upload.
     */
    public void setTitle(String title) {
        if (this.title != null && this.title.equals(title)) {
            return;
        }
        this.title = title;
    }

    public void setUploadFile(File file) {
        Logger.logDebug("[6. UPLOAD PREPARATION] Setting upload file - " +
                       "Path: " + (file != null ? file.getAbsolutePath() : "null") +
                       ", Size: " + (file != null ? file.length() : 0) + " bytes");
        this.uploadFile = file;
    }

    /**
     * Both callbacks are delivered on the thread of the Handler passed to deliverBitmap or created
     * in loadImageWithOptions.
     */
    public interface ResultListener {
        void onBitmapReady(Bitmap image);
        void onError(FailReason failure);
    }

    /**
     * An angle of 0 or 360 returns the same instance; any other angle gives a new bitmap. On
     * OutOfMemoryError it retries with only the top-left region of half width and half height.
     */
    private Bitmap rotateBitmap(Bitmap bitmapToModify, float rotation) {
        if(rotation == 0. || rotation == 360.) {
            return bitmapToModify;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);

        try {
            return Bitmap.createBitmap(bitmapToModify, 0, 0, bitmapToModify.getWidth(),
                    bitmapToModify.getHeight(), matrix, false);
        }
        catch (OutOfMemoryError e) {
            return Bitmap.createBitmap(bitmapToModify, 0, 0, bitmapToModify.getWidth() / 2,
                    bitmapToModify.getHeight() / 2, matrix, false);
        }
    }

    /**
     * If inSampleSize is not 1, the bytes are first re-decoded at that sample and re-encoded as
     * JPEG 85. With no rotation the bytes are written as they are, and size comes from a bounds
     * decode. Otherwise the image is decoded in full, rotated, written as JPEG 90, and size is
     * taken from the rotated bitmap.
     */
    private void saveImageBytes(byte[] imageBytes, int rotation, int inSampleSize) {
        if(imageBytes == null) {
            return;
        }

        FileOutputStream out = null;

        Size size = null;
        if(inSampleSize != 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            if (bitmap == null) {
                Logger.logError("Error writing image bytes", new NullPointerException());
                return;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            imageBytes = stream.toByteArray();

            size = new CaseFile.Size(bitmap.getWidth(), bitmap.getHeight());
            Logger.logInfo("BITMAP_BYTES full size " +bitmap.getWidth() + " " + bitmap.getHeight());
        }

        if (rotation == 0) {
            if(size != null) {
                this.size = size;
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                this.size = new CaseFile.Size(options.outWidth, options.outHeight);
            }
            try {
                Logger.writeFile(file, imageBytes);
            } catch (Exception e) {
                Logger.logError("Error writing image bytes.", e);
            }
            return;
        }

        final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        Bitmap rotated = rotateBitmap(bitmap, rotation);
        Logger.logInfo("BITMAP_BYTES full size " +rotated.getWidth() + " " + rotated.getHeight());
        bitmap.recycle();
        this.size = new CaseFile.Size(rotated.getWidth(), rotated.getHeight());

        try {
            out = new FileOutputStream(file);
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Logger.logError("Error writing image bytes", e);
            StreamUtils.closeQuietly(out);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back field for field in the Parcel constructor; both lists must keep the same order
        // and types. listenerPairs is not written.
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.file);
        dest.writeSerializable(this.uploadFile);
        dest.writeValue(this.brightness);
        dest.writeValue(this.contrast);
        dest.writeByte(this.contrastToggledLast ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.sourceRect, flags);
        dest.writeParcelable(this.defaultImageRect, flags);
        dest.writeTypedList(this.concealPoints);
        dest.writeByte(this.needsUpload ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rotation);
        dest.writeStringList(this.downloadingImages);
        dest.writeByte(this.asyncDecodingAndCompressingInProgress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.constrainToSquare ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.caseId);
        dest.writeString(this.mimeType);
        dest.writeString(this.fileSize);
        dest.writeInt(this.position);
        dest.writeString(this.imageUrl);
        dest.writeString(this.sourceUrl);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeParcelable(this.size, flags);
        dest.writeString(getId());
    }

    /**
     * Field initializers run after super(in), so listenerPairs starts empty; everything else is
     * then overwritten from the parcel in write order.
     */
    protected MutableCaseFile(Parcel in) {
        super(in);
        this.file = (File) in.readSerializable();
        this.uploadFile = (File) in.readSerializable();
        this.brightness = (Float) in.readValue(Float.class.getClassLoader());
        this.contrast = (Float) in.readValue(Float.class.getClassLoader());
        this.contrastToggledLast = in.readByte() != 0;
        this.sourceRect = in.readParcelable(RectF.class.getClassLoader());
        this.defaultImageRect = in.readParcelable(RectF.class.getClassLoader());
        this.concealPoints = in.createTypedArrayList(PointF.CREATOR);
        this.needsUpload = in.readByte() != 0;
        this.rotation = in.readInt();
        this.downloadingImages = in.createStringArrayList();
        this.asyncDecodingAndCompressingInProgress = in.readByte() != 0;
        this.constrainToSquare = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.caseId = in.readString();
        this.mimeType = in.readString();
        this.fileSize = in.readString();
        this.position = in.readInt();
        this.imageUrl = in.readString();
        this.sourceUrl = in.readString();
        this.deleted = in.readByte() != 0;
        this.title = in.readString();
        this.size = in.readParcelable(Size.class.getClassLoader());
        setId(in.readString());
    }

    /**
     * Builds instances through the Parcel constructor for Android's Parcelable mechanism.
     */
    public static final Parcelable.Creator<MutableCaseFile> CREATOR = new Parcelable.Creator<MutableCaseFile>() {
        @Override
        public MutableCaseFile createFromParcel(Parcel source) {
            return new MutableCaseFile(source);
        }

        @Override
        public MutableCaseFile[] newArray(int size) {
            return new MutableCaseFile[size];
        }
    };

    @Override
    public boolean isDirty() {
        return this.needsUpload || isDeleted();
    }
}
