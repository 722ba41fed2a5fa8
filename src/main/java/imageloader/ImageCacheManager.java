/*
 * A lazily created singleton that forwards every call to ImageLoader.getInstance(). The three
 * loadImage overloads pass their arguments through unchanged. getCachedBitmap looks in the memory
 * cache before the disk cache, and clearCache empties both. The manager holds no state besides its
 * own instance.
 */
package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * The app's access point to the shared image loader (configured in App): loads images into
 * listeners and reads or clears its memory and disk caches.
 */
public class ImageCacheManager {

    private static ImageCacheManager instance;

    /**
     * Synchronized so that two threads calling for the first time at once still share one
     * instance.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than stored, so the manager never keeps a loader reference of
     * its own.
     */
    private ImageLoader loader() {
        return ImageLoader.getInstance();
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        loader().loadImage(url, listener);
    }

    public void loadImage(String url, DisplayImageOptions options, ImageLoadingListener listener) {
        loader().loadImage(url, options, listener);
    }

    public void loadImage(String url, ImageSize targetSize, DisplayImageOptions options, ImageLoadingListener listener) {
        loader().loadImage(url, targetSize, options, listener);
    }

    /**
     * The bitmap for url from the memory cache, else decoded from the disk cache; null when it is
     * in neither.
     */
    public Bitmap getCachedBitmap(String url) {
        if (url == null) return null;
        // The memory cache may hold several sizes of one url. The first match is returned,
        // whatever its size.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader().getMemoryCache());
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        File file = DiskCacheUtils.findInCache(url, loader().getDiskCache());
        if (file == null) return null;
        // Decoded at full size on the calling thread and not put back into the memory cache, so
        // each memory miss decodes again. decodeFile returns null for a file it cannot decode.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void clearCache() {
        loader().clearMemoryCache();
        loader().clearDiskCache();
    }
}
