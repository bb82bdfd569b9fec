/*
 * Lazily created process-wide singleton around a HashMap. Every access holds the instance lock, so
 * threads can hand bitmaps over by string key. Entries stay until clear, and get returns null for
 * an unknown key.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * In-memory bitmaps shared between screens, by key.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static synchronized BitmapCache getInstance() {
        if (instance == null) instance = new BitmapCache();
        return instance;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        // Reusing a key replaces the earlier bitmap without recycling it.
        bitmaps.put(key, bitmap);
    }

    public synchronized Bitmap get(String key) {
        return bitmaps.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}
