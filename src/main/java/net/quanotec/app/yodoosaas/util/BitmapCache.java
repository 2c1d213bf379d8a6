/*
 * Process-wide memory cache of decoded bitmaps keyed by local file path, created lazily and sized
 * by the heap limit.
 */
package net.quanotec.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 大图的内存缓存，以本地路径为键，最多占用可用内存的八分之一
 */
public class BitmapCache {

    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // Budget in kilobytes, e.g. a 256 MB heap gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports each entry in kilobytes so sizes use the same unit as maxKb.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so two threads calling first at once cannot create two caches.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void put(String key, Bitmap bitmap) {
        // Null keys and bitmaps are ignored, since LruCache rejects null keys and values.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }
}
