/*
 * Keeps up to fifty bitmaps keyed by url and drops the least recently used; get and put share one
 * lock.
 */
package app.imageloader;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The most recently used decoded images, by their url.
 */
public class MemoryCache {
    static final int MAX_ENTRIES = 50;

    /**
     * The true access-order flag makes get move an entry to the newest end, so putting a 51st
     * entry evicts the one untouched longest.
     */
    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public synchronized Bitmap get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
