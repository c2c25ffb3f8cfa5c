/*
 * Keeps one memory and disk cache per unique name. getInstance returns the existing object for a
 * repeated name, so later parameters for that name are ignored. Bitmaps live in an LRU map
 * measured in kilobytes. Downloaded files are named by the MD5 hex of their key, inside a per-name
 * folder under the app's cache directory.
 */
package com.velravik.video.pad.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache of decoded bitmaps plus a folder for downloaded files. There is one cache per
 * unique name, shared by every screen that asks for it.
 */
public class ImageCache {

    /**
     * Only touched in the synchronized getInstance, and entries are never removed here, so a cache
     * outlives the screens that use it.
     */
    private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    private ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts in kilobytes to match memCacheSize; a 1,048,576-byte bitmap counts as
                // 1024, and eviction begins once the total passes the limit.
                return bitmap.getByteCount() / 1024;
            }
        };
        mDiskCacheDir = params.diskCacheDir;
    }

    static synchronized ImageCache getInstance(ImageCacheParams params) {
        ImageCache cache = sCaches.get(params.uniqueName);
        if (cache == null) {
            cache = new ImageCache(params);
            sCaches.put(params.uniqueName, cache);
        }
        return cache;
    }

    Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    void addBitmapToCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /** The file that holds the download of key, whether or not it exists yet. */
    File getDiskCacheFile(String key) {
        // Creates the folder first, so a later write to the returned file finds its parent.
        mDiskCacheDir.mkdirs();
        return new File(mDiskCacheDir, hashKeyForDisk(key));
    }

    private static String hashKeyForDisk(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            // MD5 gives 16 bytes, so the name is always 32 hex digits, free of characters such as
            // '/' or '?' that a URL key may hold.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback name when MD5 is unavailable; different keys may then share a file.
            return String.valueOf(key.hashCode());
        }
    }

    public static class ImageCacheParams {
        final String uniqueName;
        final File diskCacheDir;
        /** In kilobytes: an eighth of the heap. */
        final int memCacheSize;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
            // For example, a 256 MB heap gives 268,435,456 / 1024 / 8 = 32,768 KB.
            memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        }
    }
}
