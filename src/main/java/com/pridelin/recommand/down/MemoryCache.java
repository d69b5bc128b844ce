/*
 * Holds at most 60 icon bitmaps by url, evicting the least recently used when a 61st goes in; null
 * bitmaps are never stored, so get returning null means the url is absent.
 */
package com.pridelin.recommand.down;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The icons shown lately, the least recently used dropped first.
 */
final class MemoryCache {
    static final int MAX_ENTRIES = 60;

    /**
     * The true flag gives access order, so each get moves its entry to the end and the eldest is
     * the least recently used; since get changes the order too, every call goes through the
     * synchronized wrapper.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    });

    Bitmap get(String url) {
        return cache.get(url);
    }

    void put(String url, Bitmap bitmap) {
        if (bitmap != null)
            cache.put(url, bitmap);
    }

    void clear() {
        cache.clear();
    }
}
