/*
 * Drives the app from login into the live view of the account's camera, captures snapshots or a
 * recording there, then finds them on the manager screen's gallery tabs. live() logs in and taps
 * the second row of the device list. gallery() goes from the main screen to ManagerActivity and
 * picks a tab, and toast() checks the latest toast. Each test captures through live() before it
 * calls gallery().
 */
package com.velravik.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.ImageActivity;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.gallery.MovieActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/** Local snapshots and local recordings: taken in live video, then found in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class LocalGalleryTest {

    /**
     * Runs once for the class. The third addAccount argument is the id that both tests later
     * expect in the gallery folder text and in the recording's file name.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("ida@example.com", "ida-pw", "1001000126");
    }

    /**
     * String.valueOf turns a missing toast (null text) into "null", so the check returns false
     * instead of throwing.
     */
    private static boolean toast(String text) {
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in and plays the camera in the first frame of the main screen. */
    private static MainActivity live() {
        // The storage state is set before login, so every activity created afterwards already sees
        // it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppRun.login("ida@example.com", "ida-pw");
        // Waits for more than one child because the second child is clicked next; with a single
        // row, getChildAt(1) would be null.
        AppRun.waitFor(() -> main.findViewById(R.id.lv_main_device_list) != null
                && ((ListView) main.findViewById(R.id.lv_main_device_list)).getChildCount() > 1);
        ListView list = main.findViewById(R.id.lv_main_device_list);
        // Passing position 1 with that child view makes the list's item listener treat it as a tap
        // on the second row.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return main;
    }

    private static ManagerActivity gallery(MainActivity main, int tab) {
        // The account area leads to ManagerActivity. AppRun.next returns the activity the click
        // started, and the tab id chooses the gallery page.
        AppRun.click(main, R.id.layout_account_info);
        ManagerActivity m = AppRun.next(main, ManagerActivity.class);
        AppRun.click(m, tab);
        return m;
    }

    @Test
    public void snapshotsByDeviceOpenFullScreenWithPaging() throws Exception {
        MainActivity main = live();
        // Two snapshots make the folder count read 2 and give the full-screen viewer a second
        // picture to page to.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            // The tap is retried inside waitFor until the toast appears, instead of being clicked
            // once. The reset before it keeps an older "Snapshot saved." from ending the wait.
            AppRun.waitFor(() -> {
                AppRun.click(main, R.id.layout_live_video_right_snapshot_bg);
                return toast("Snapshot saved.");
            });
            Thread.sleep(150); // the button takes taps again after 100 ms
        }
        ManagerActivity m = gallery(main, R.id.image_tab);
        // The folder cell shows the device id followed by its picture count, so both snapshots
        // must be in one folder for that device.
        assertTrue(AppRun.texts(m).contains("1001000126\n2\n"));
        GridView folders = m.findViewById(R.id.grid_view);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        // Opening the folder swaps in a new grid view, so the wait compares references, and the
        // pictures grid is looked up again afterwards.
        AppRun.waitFor(() -> m.findViewById(R.id.grid_view) != folders);
        GridView pictures = m.findViewById(R.id.grid_view);
        assertEquals(2, pictures.getAdapter().getCount());

        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        ImageActivity image = AppRun.next(m, ImageActivity.class);
        String first = image.getActionBar().getTitle().toString();
        assertTrue(first.endsWith(".jpg"));
        // The action bar title is the picture's file name, so a changed title after a right D-pad
        // key shows that the pager moved on.
        image.findViewById(R.id.vp_file_pic_file_play).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertNotEquals(first, image.getActionBar().getTitle().toString());
    }

    @Test
    public void recordingsAreListedAndPlayed() throws Exception {
        MainActivity main = live();
        // The record tap is retried until the recording toast appears. The second tap 500 ms later
        // ends the recording.
        AppRun.waitFor(() -> {
            AppRun.click(main, R.id.layout_live_video_right_record_bg);
            return toast("Recording…");
        });
        Thread.sleep(500);
        AppRun.click(main, R.id.layout_live_video_right_record_bg);
        ManagerActivity m = gallery(main, R.id.video_tab);
        // The text opens with the side menu labels, followed by the device id as the first entry
        // on the Videos tab.
        assertTrue(AppRun.texts(m).startsWith("Account\nDevices\nOrders\nMessages\nPictures\nVideos\nSettings\n1001000126\n"));

        GridView videos = m.findViewById(R.id.grid_view);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        MovieActivity movie = AppRun.next(m, MovieActivity.class);
        assertFalse(movie.isFinishing());
        String title = ((TextView) movie.findViewById(R.id.title_function)).getText().toString();
        // The title must be the device id, an eight-digit group, a six-digit group and ".mp4".
        assertTrue(title.matches("1001000126_\\d{8}_\\d{6}\\.mp4"));
    }
}
