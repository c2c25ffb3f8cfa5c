/*
 * Fills image views in the background. loadImage serves a memory-cache hit at once; otherwise it
 * shows the loading bitmap and queues work on a shared two-thread pool. The worker waits while
 * paused, decodes through processBitmap, caches the result, and posts back to the main thread.
 * There mPending decides whether the view still wants that key. Subclasses override processBitmap
 * to change where pictures come from, and addImageCache must run before any result is cached.
 */
package com.velravik.video.pad.utils.bitmap;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads thumbnails of local files into image views off the UI thread: pictures are decoded down
 * to the requested size, .mp4 videos give a frame. Results are kept in the memory cache.
 */
public class ImageFetcher {

    /**
     * Static, so every fetcher shares these two workers; daemon threads do not keep the process
     * alive.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageFetcher");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected final Context mContext;
    protected final int mImageWidth;
    protected final int mImageHeight;
    /**
     * Null until addImageCache is called; loads still work without it, but nothing is cached.
     */
    protected ImageCache mImageCache;

    private Bitmap mLoadingBitmap;
    private boolean mPauseWork;
    private final Object mPauseLock = new Object();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The data each view waits for; a view bound to new data ignores the old result. */
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(cacheParams);
    }

    /** While paused (e.g. during a list fling) no new image is decoded. */
    public void setPauseWork(boolean pauseWork) {
        // notifyAll wakes every worker blocked in waitWhilePaused once work resumes.
        synchronized (mPauseLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseLock.notifyAll();
            }
        }
    }

    public void loadImage(Object data, final ImageView imageView) {
        if (data == null) {
            return;
        }
        // The same string is both the cache key and the path or URL handed to processBitmap.
        final String key = String.valueOf(data);
        Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (cached != null) {
            // Clearing the pending entry keeps an older load for this view, still in flight, from
            // replacing the cached picture when it finishes.
            mPending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // The same key is already loading for this view, e.g. a list row rebound to the same file,
        // so no second task is queued.
        if (key.equals(mPending.get(imageView))) {
            return;
        }
        mPending.put(imageView, key);
        imageView.setImageBitmap(mLoadingBitmap);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread, not the UI, until setPauseWork(false).
                waitWhilePaused();
                final Bitmap bitmap = processBitmap(key);
                if (bitmap != null && mImageCache != null) {
                    mImageCache.addBitmapToCache(key, bitmap);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view was bound to another key meanwhile, e.g. a
                        // recycled list row now showing a different file.
                        if (key.equals(mPending.get(imageView))) {
                            mPending.remove(imageView);
                            // A failed decode leaves the loading bitmap in place.
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private void waitWhilePaused() {
        synchronized (mPauseLock) {
            while (mPauseWork) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the decode goes ahead.
                    return;
                }
            }
        }
    }

    /** Runs on a worker thread; null if the file gives no picture. */
    protected Bitmap processBitmap(String path) {
        // Lower-casing with Locale.US lets ".MP4" match whatever the device locale is.
        if (path.toLowerCase(Locale.US).endsWith(".mp4")) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            // extractThumbnail crops and scales the frame to the requested size;
            // OPTIONS_RECYCLE_INPUT frees the full-size frame afterwards.
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, mImageWidth, mImageHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return decodeSampledBitmapFromFile(path);
    }

    /** Decodes with the largest power-of-two reduction that keeps both sides at least the requested size. */
    protected Bitmap decodeSampledBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 4000x3000 file and a 500x400 request: at sample 1 the halves are 2000x1500, so
        // sample becomes 2; then 1000x750 gives 4; then 500x375 is under 400, so decoding uses 4
        // and yields 1000x750.
        while (options.outWidth / (sample * 2) >= mImageWidth && options.outHeight / (sample * 2) >= mImageHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
