/*
 * Builds per-account paths under the app's external files folder, and reads and writes JPEG
 * snapshots and thumbnails there. Every folder lookup goes through getUserDir, which maps a null
 * account to "local" and creates the folder when it is missing. Snapshot and thumbnail writes
 * share saveBitmap. Thumbnail helpers called without an account use getCurrentUser, so they pick
 * the same folder the signed-in session, or "local", would.
 */
package com.velravik.video.pad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velravik.video.pad.App;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.sdk.Velravik;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each account ("local" without a login) has a folder in the app's external files folder, holding
 * snapshot/DEVICE_ID/*.jpg, record/*.mp4, thumb/DEVICE_ID.jpg and portrait/ACCOUNT.jpg.
 */
public class FileUtils {

    /**
     * Creates the folder on each lookup if it is missing, so callers can write into the returned
     * folder at once; a null username lands in the same "local" folder as getCurrentUser's
     * fallback.
     */
    private static File getUserDir(String username, String name) {
        File dir = new File(new File(App.getInstance_2().getExternalFilesDir(null), username == null ? "local" : username), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getSnapshotDir(String username) {
        return getUserDir(username, "snapshot");
    }

    public static File getRecordDir(String username) {
        return getUserDir(username, "record");
    }

    public static String getHeadPortraitDirPath(String accName) {
        return getUserDir(accName, "portrait").getAbsolutePath();
    }

    /**
     * The file AccountUtil.saveAccPortrait writes into the portrait folder.
     */
    public static String getUserHeadPortraitPath(String accName) {
        // The account name is used twice, e.g. "amy" gives FILES/amy/portrait/amy.jpg.
        return getHeadPortraitDirPath(accName) + File.separator + accName + ".jpg";
    }

    /**
     * Saves the picture as snapshot/DEVICE_ID/yyyyMMdd_HHmmss_SSS.jpg. Returns its path, or null
     * when nothing was saved.
     */
    public static String saveSnapshot(String username, Device device, Bitmap bitmap) {
        // The per-device subfolder is not made by getUserDir, so it is created here before the
        // file is opened.
        File dir = new File(getSnapshotDir(username), device.getDeviceId());
        dir.mkdirs();
        // Millisecond timestamps make names that sort by capture time, e.g.
        // 20240102_030405_678.jpg.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
        File file = new File(dir, name);
        return saveBitmap(bitmap, file) ? file.getAbsolutePath() : null;
    }

    public static Bitmap getSnapshot(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Keeps the last frame of a device as its thumbnail, for the account now using the app.
     */
    public static void saveDeviceThumb(Device device, Bitmap bitmap) {
        // Writes to the same name every time, so the newest frame replaces the old thumbnail.
        saveBitmap(bitmap, new File(getUserDir(getCurrentUser(), "thumb"), device.getDeviceId() + ".jpg"));
    }

    public static Bitmap getDeviceThumb(String username, String deviceId) {
        File file = new File(getUserDir(username, "thumb"), deviceId + ".jpg");
        // Returns null rather than decoding when the device has no thumbnail yet.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static Bitmap getDeviceThumb(String deviceId) {
        return getDeviceThumb(getCurrentUser(), deviceId);
    }

    private static String getCurrentUser() {
        return AccountUtil.isAuthorLogin() ? Velravik.getSession().getUsername() : "local";
    }

    /**
     * Returns false for a null bitmap or any write error, so callers can turn failure into a null
     * path.
     */
    private static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 90; compress reports whether the encode succeeded, and that result
            // is returned once the stream is closed.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
