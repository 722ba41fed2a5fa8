package net.fenratix.android.utils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fenratix.android.api.BaseRepository;

// This file holds a cache of file name to timestamp
// then when a request to a cached file is made but is expired
// the file is not returned, instead it is immediately deleted
// and a null is returned
public class TimestampedFileCache extends UnlimitedDiskCache {

  /**
   * Timestamps live as JSON in this file inside the same cache directory, keyed by cache key.
   */
  private final String timestampFileName;

  public TimestampedFileCache(File cacheDir) {
    super(cacheDir);
    this.timestampFileName = "timestamp_cache";
  }

  // delete the passed in cache file
  private void deleteCachedFile(String cacheFileName) {
    File file = super.get(cacheFileName);
    if (file != null && file.exists()) {
      try {
        file.delete();
      } catch (Exception ignored) {

      }
    }
  }

  // Get the timestamp cache file, read it and make a HashMap out of it and return the map
  // might return a blank map if the file doesn't exist yet
  @SuppressWarnings("unchecked")
  private synchronized Map<String, Long> loadTimestamps() {
    File timestampFile = new File(getDirectory(), timestampFileName);
    String json = null;
    Map<String, Long> timestampMap = null;
    try {
      json = Logger.readFile(timestampFile);
    } catch (FileNotFoundException e) {
      // file doesn't exist
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(json)) {
      try {
        timestampMap =
            BaseRepository.getGson2().fromJson(json, new TypeToken<Map<String, Long>>() {
            }.getType());
      } catch (Exception ex) {
        // Corrupt JSON resets the stored map to empty, so every entry loses its expiry record.
        Logger.i("Error loading timestamps (" + ex.getClass().getSimpleName() + "): " + json);
        timestampMap = new HashMap<>();
        saveTimestamps(timestampMap);
      }
    }
    if (timestampMap == null) {
      timestampMap = new HashMap<>();
    }
    return timestampMap;
  }

  // record an entry in the timestamp file
  // map cacheFileName to the current time
  private void recordTimestamp(String cacheFileName) {
    putTimestamp(cacheFileName, System.currentTimeMillis());
  }

  /**
   * Read-modify-write done under the instance lock so concurrent puts keep each other's entries.
   */
  private synchronized void putTimestamp(String cacheFileName, long timestamp) {
    Map<String, Long> timestampMap = loadTimestamps();
    timestampMap.put(cacheFileName, timestamp);
    saveTimestamps(timestampMap);
  }

  // Serialize / write the a map of the timestamped cache entries
  private synchronized void saveTimestamps(Map<String, Long> timestampMap) {
    // Writes run on the calling thread under the instance lock, so a later read sees the new file
    // and writes finish in order.
    try {
      Logger.writeFile(new File(getDirectory(), timestampFileName),
          BaseRepository.getGson2().toJson(timestampMap));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keys with no timestamp never expire.
   */
  private boolean isExpired(String cacheFileName) {
    if (TextUtils.isEmpty(cacheFileName)) {
      return false;
    }
    Map<String, Long> timestampMap = loadTimestamps();
    boolean expired = false;
    if (timestampMap.containsKey(cacheFileName)) {
      // these files can stay cached for 6 hours
      expired =
          System.currentTimeMillis() >= (timestampMap.get(cacheFileName) + (1000 * 60 * 60 * 6));
      if (expired) {
        Logger.i(cacheFileName + " has expired " + expired);
      }
    }
    return expired;
  }

  @Override public boolean save(String key, InputStream inputStream, IoUtils.CopyListener listener)
      throws IOException {
    // A timestamp is recorded only after the base cache reports a successful store.
    boolean result = super.save(key, inputStream, listener);
    if (result) {
      recordTimestamp(key);
    }
    return result;
  }

  @Override public boolean save(String key, Bitmap data) throws IOException {
    boolean result = super.save(key, data);
    if (result) {
      recordTimestamp(key);
    }
    return result;
  }

  public void removeExpiredEntries() {
    Map<String, Long> timestampMap = loadTimestamps();
    Iterator<String> iterator = timestampMap.keySet().iterator();
    while (iterator.hasNext()) {
      String cacheEntryName = iterator.next();
      // isExpired reloads the file for every key, so cost grows with the number of entries.
      if (isExpired(cacheEntryName)) {
        deleteCachedFile(cacheEntryName);
        iterator.remove();
      }
    }
    saveTimestamps(timestampMap);
  }

  /**
   * An expired file is deleted and reported as a miss, but its timestamp entry stays until
   * removeExpiredEntries runs.
   */
  @Override public File get(String key) {
    if (isExpired(key)) {
      deleteCachedFile(key);
      return null;
    } else {
      return super.get(key);
    }
  }
}
