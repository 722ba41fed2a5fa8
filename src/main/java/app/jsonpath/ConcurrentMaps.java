/*
 * Static factory returning a ConcurrentHashMap, typed as a plain Map, with the given initial
 * capacity.
 */
package app.jsonpath;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentMaps {

  public static final <K, V> Map<K, V> createMap(int initialCapacity) {
    return new ConcurrentHashMap<K, V>(initialCapacity);
  }
}
