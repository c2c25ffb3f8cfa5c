/*
 * Covers guest mode and the video square: a helper logs the owner in and shares her camera through
 * the device manager, then one test opens the square's list from the launcher without an account
 * and another opens the square from her main screen. The shared device must appear in both.
 */
package com.velravik.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.fragment.DeviceListTest;
import com.velravik.video.pad.fragment.DeviceManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/** Guest mode and the video square screen: public devices, from the start. */
@RunWith(RobolectricTestRunner.class)
public class VideoSquareTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("xena@example.com", "xena123", "1001000018");
    }

    /** The owner shares her camera to the square in the device manager; her main screen. */
    private static MainActivity sharedToSquare() {
        // The share goes through DeviceManagerTest's helpers and counts as done once the row's
        // share-type text reads as shared.
        MainActivity m = AppRun.login("xena@example.com", "xena123");
        ListView list = DeviceManagerTest.manager(m);
        DeviceManagerTest.share(DeviceManagerTest.waitRow(list, "1001000018"), null);
        AppRun.waitFor(() -> DeviceManagerTest.shareType(list, "1001000018")
                .equals(m.getString(R.string.device_manager_share_type_share)));
        return m;
    }

    @Test
    public void guestBrowsesPublicDevicesPageByPage() {
        // Sharing comes first, so the guest list has a public device to show.
        sharedToSquare();
        IdentifyActivity a = AppRun.start();
        AppRun.click(a, R.id.tv_video_square);
        MainActivity m = AppRun.next(a, MainActivity.class);
        // Guest mode is marked by the PUBLIC login status.
        assertEquals("com.velravik.video.pad.PUBLIC", App.getInstance_2().getLoginStatus());
        ListView list = DeviceListTest.deviceList(m);
        assertTrue(DeviceListTest.readable(m, R.id.spinner_main_device_type));
        // Two pixels above the row's bottom edge, so the touch lands on that row.
        int y = DeviceListTest.waitRow(list, "1001000018").getBottom() - 2;

        long t = SystemClock.uptimeMillis();
        // A 60 px upward drag over 900 ms from that point; the app must answer with the nothing
        // toast, and the row must stay in the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, y - 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, y - 60, 0));
        AppRun.waitFor(() -> m.getString(R.string.nothing).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DeviceListTest.row(list, "1001000018") != null);
    }

    @Test
    public void squareButtonOpensVideoSquare() {
        MainActivity m = sharedToSquare();
        AppRun.click(m, R.id.btn_into_video_square);
        VideoSquareActivity v = AppRun.next(m, VideoSquareActivity.class);
        // Waits until some text on the square screen is the device's id.
        AppRun.waitFor(() -> AppRun.texts(v).contains("1001000018"));
    }
}
