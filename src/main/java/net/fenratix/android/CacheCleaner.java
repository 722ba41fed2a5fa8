/*
 * Empties the app's cache directory on a background thread, then has TimestampedFileCache remove
 * expired entries from the directory StorageUtils reports. startCleaning starts one worker and
 * keeps it in a static field until run ends, so any request made in the meantime is dropped,
 * whatever its clearAll value. Loading the class registers a logout listener that asks for a clean
 * with clearAll set.
 */
package net.fenratix.android;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.fenratix.android.api.UserRepository;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.TimestampedFileCache;

import com.nostra13.universalimageloader.utils.StorageUtils;

public class CacheCleaner extends Thread {

    private static CacheCleaner instance;
    private final Context context;
    private final boolean clearAll;

    private static final List<String> keptEntries = Arrays.asList(
            "image-utils",
            "recent_suggestions.json",
            "uil-images"
    );

    private static final List<String> keptShaderCaches = Arrays.asList(
            "com.android.opengl.shaders_cache"
    );

    static {
        UserRepository.addLogoutListener(() -> startCleaning(true));
    }

    private CacheCleaner(Context context, boolean clearAll) {
        this.context = context;
        this.clearAll = clearAll;
    }

    private boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            for (String path : file.list()) {
                // Names are matched at every directory depth. With clearAll false an entry such as
                // "uil-images" survives; with true it is deleted. The shader cache name survives
                // either way. The first failed child deletion stops the walk and leaves the later
                // siblings in place.
                if ((!keptEntries.contains(path) || clearAll) && !keptShaderCaches.contains(path)) {
                    if (!deleteRecursively(new File(file, path))) {
                        return false;
                    }
                }
            }
        }

        return file.delete();
    }

    public static void startCleaning(boolean clearAll) {
        if (instance == null) {
            instance = new CacheCleaner(App.getAppContext(), clearAll);
            instance.start();
        }
    }

    private void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursively(dir);
            }

            new TimestampedFileCache(StorageUtils.getCacheDirectory(context)).removeExpiredEntries();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void run() {
        clearCache(context);
        instance = null;
    }
}
