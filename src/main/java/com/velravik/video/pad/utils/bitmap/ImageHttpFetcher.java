/*
 * Turns URLs into image files in the cache folder and decodes them at the fetcher's size.
 * processBitmap runs on the fetcher's worker threads and downloads directly. getFile starts its
 * own thread and waits up to the timeout, so its caller gets a file or null. Both paths go through
 * download, which reuses an existing file, streams into a per-thread temp file and renames it into
 * place. Both read mImageCache, so addImageCache must be called first.
 */
package com.velravik.video.pad.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Image fetcher for URLs: each URL is downloaded once into the cache folder and decoded from there.
 */
public class ImageHttpFetcher extends ImageFetcher {

    /**
     * 10,000 ms, used for the connect timeout, the read timeout and getFile's wait.
     */
    private static final int TIMEOUT_MS = 10000;

    public ImageHttpFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    @Override
    protected Bitmap processBitmap(String url) {
        File file = download(url);
        return file == null ? null : decodeSampledBitmapFromFile(file.getPath());
    }

    /**
     * The downloaded file of url, fetching it first if it is not cached yet; null if that fails.
     * The download runs on its own thread, since this may be called on the UI thread.
     */
    public File getFile(final String url) {
        if (url == null) {
            return null;
        }
        // A cached file is returned without starting a thread.
        File file = mImageCache.getDiskCacheFile(url);
        if (file.exists()) {
            return file;
        }
        FutureTask<File> task = new FutureTask<File>(new Callable<File>() {
            @Override
            public File call() {
                return download(url);
            }
        });
        new Thread(task, "ImageHttpFetcher").start();
        try {
            // A timeout, interrupt or download failure returns null; the download thread keeps
            // running and may still complete the file for a later call.
            return task.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    private File download(String url) {
        File file = mImageCache.getDiskCacheFile(url);
        if (file.exists()) {
            return file;
        }
        // Each thread gets its own temp name, e.g. HASH.12.tmp, so two threads fetching one URL
        // never write the same file, and only a finished stream takes the final name.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed before the rename, so all bytes are on disk when the file
                // becomes visible.
                out.close();
                in.close();
            }
            // If the rename fails but the file exists, another thread finished the same URL first,
            // and its file is returned.
            return tmp.renameTo(file) || file.exists() ? file : null;
        } catch (IOException e) {
            // Removes the partly written temp file after a failed transfer.
            tmp.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
