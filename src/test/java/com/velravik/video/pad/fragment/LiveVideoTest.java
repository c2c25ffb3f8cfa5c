/*
 * Robolectric tests of live video on the main screen: tapping a device row plays it in a video
 * frame, then the tests drive full screen, previous and next, split frames, offline and dropped
 * links, DVR channel paging, listening, talkback, pan by swipe, quality and flip settings,
 * snapshot, recording and playback screens. Camera-side effects are read back from
 * DanaDevSession.state, a text of "name=value " pairs parsed by camera, while touch helpers build
 * MotionEvents by hand and idle the main looper so posted work runs. Frames are found by container
 * id through frame, and each playing test waits in waitShows for CmdState.show before using
 * controls.
 */
package com.velravik.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.RecordVideoActivity;
import com.velravik.video.pad.constant.CmdState;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.view.DvrScreenView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.PlatformServer;

/** Live video and camera control from the device list. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

    /**
     * One account has three devices including 1001000004, which the offline test expects to be
     * refused; 1001000085 is the DVR used for channel paging.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("live1@example.com", "secret1", "1001000081", "1001000082", "1001000004");
        PlatformServer.addAccount("live2@example.com", "secret1", "1001000085");
        PlatformServer.addAccount("live3@example.com", "secret1", "1001000083");
    }

    /** Taps the device's row in the list; the selected frame plays it. */
    private static void tapRow(Activity m, String deviceId) {
        // Waits for more than two adapter entries, because the first and last positions are not
        // devices.
        AppRun.waitFor(() -> m.findViewById(R.id.lv_main_device_list) != null
                && ((ListView) m.findViewById(R.id.lv_main_device_list)).getCount() > 2);
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        // Positions 0 and count−1 are skipped; for a count of 5 the loop checks 1 to 3 and casts
        // each item to Device.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            if (deviceId.equals(((Device) list.getAdapter().getItem(i)).getDeviceId())) {
                // The row view is built fresh by the adapter and passed with its position, so the
                // list's item-click listener runs as for a real tap.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails at once when no row carries the id, instead of waiting.
        throw new AssertionError("no row " + deviceId);
    }

    private static LiveVideoFragment frame(Activity m, int n) {
        // Only two frame containers are mapped, so n must be 0 or 1; other values throw
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.layout_main_device_live_video_0, R.id.layout_main_device_live_video_1};
        return (LiveVideoFragment) m.getFragmentManager().findFragmentById(ids[n]);
    }

    private static void waitShows(LiveVideoFragment f, String deviceId) {
        // Requires both the show status and the expected device, so a frame still showing the
        // previous camera does not pass.
        AppRun.waitFor(() -> f.getVideoStatus() == CmdState.show && deviceId.equals(f.getCurrentDevice().getDeviceId()));
    }

    /** Logs in and plays the camera in the first frame. */
    private static LiveVideoFragment play(String user, String deviceId) {
        MainActivity m = AppRun.login(user, "secret1");
        tapRow(m, deviceId);
        LiveVideoFragment f = frame(m, 0);
        waitShows(f, deviceId);
        return f;
    }

    private static View view(LiveVideoFragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static void click(LiveVideoFragment f, int id) {
        view(f, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, long t, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger on the view moved from (x0,y0) to (x1,y1) and still down; the time it went down. */
    private static long press(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, x0, y0);
        // Four moves 20 ms apart reach the end in quarters; from (300,200) to (200,200) the x
        // values are 275, 250, 225 and 200.
        for (int i = 1; i <= 4; i++) {
            touch(v, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        return t;
    }

    /** A finger drag on the view from (x0,y0) to (x1,y1). */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // The finger lifts 100 ms after going down, 20 ms after the last move, and the looper is
        // idled so the gesture's handlers finish.
        touch(v, press(v, x0, y0, x1, y1) + 100, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A number from the camera stand-in's state, e.g. "pan". */
    private static int camera(String deviceId, String name) {
        String state = DanaDevSession.state(deviceId);
        // The value starts just past "name="; the name must be present and its value must be
        // followed by a space, as in "pan=12 " giving 12.
        int at = state.indexOf(name + "=") + name.length() + 1;
        return Integer.parseInt(state.substring(at, state.indexOf(' ', at)));
    }

    /** The live view's settings dialog, laid out as on a tablet. */
    private static View settings(LiveVideoFragment f) {
        DialogFragment d = (DialogFragment) f.getFragmentManager().findFragmentByTag("SettingDialog");
        View window = d.getDialog().getWindow().getDecorView();
        // The decor view is measured 800 pixels wide and at most 600 tall, then laid out at its
        // own height, so the dialog's views get real sizes before they are touched.
        window.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 800, window.getMeasuredHeight());
        return d.getView();
    }

    /** Slides the seek bar's thumb to 85 %. */
    private static void slide(View bar) {
        // Drags along the vertical middle from x 0 to 85 % of the width, so the bar must already
        // be laid out.
        drag(bar, 0, bar.getHeight() / 2, bar.getWidth() * 0.85f, bar.getHeight() / 2);
    }

    /** The colour the screen shows in the upper middle of the view. */
    private static int pixel(Activity a, View v) throws Exception {
        // Each activity class writes its own screenshot file under target, overwriting an earlier
        // one.
        String path = "target/" + a.getClass().getSimpleName() + ".png";
        AppRun.screenshot(a, path);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Masking with 0xFFFFFF drops the alpha byte, so pure black reads as 0 whatever its alpha;
        // the sample sits at half the width and a quarter of the height.
        return BitmapFactory.decodeFile(path).getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 4) & 0xFFFFFF;
    }

    @Test
    public void playsOneFrameFullScreenPreviousNext() throws Exception {
        MainActivity m = AppRun.login("live1@example.com", "secret1");
        tapRow(m, "1001000081");
        LiveVideoFragment f = frame(m, 0);
        waitShows(f, "1001000081");
        assertEquals("1001000081", ((TextView) m.findViewById(R.id.tv_main_device_title_name)).getText());
        // A non-zero colour means the video surface is not drawing black.
        assertNotEquals(0, pixel(m, view(f, R.id.player_gl_surface)));

        click(f, R.id.layout_live_video_bottom_fullscreen);
        // Full screen hides the main title bar and puts the device name in the frame's own title.
        assertEquals(View.GONE, m.findViewById(R.id.layout_main_title).getVisibility());
        assertEquals("1001000081", ((TextView) view(f, R.id.tv_live_video_title_name)).getText());
        // Full screen requests quality 60 from the camera.
        AppRun.waitFor(() -> DanaDevSession.state("1001000081").contains("quality=60 "));

        click(f, R.id.layout_live_video_bottom_next);
        waitShows(f, "1001000082");
        // A second next after 1001000082 produces the next-control toast.
        click(f, R.id.layout_live_video_bottom_next);
        assertEquals(m.getString(R.string.main_device_control_next), ShadowToast.getTextOfLatestToast());
        click(f, R.id.layout_live_video_bottom_last);
        waitShows(f, "1001000081");
    }

    @Test
    public void fourFramesPlayTwoCameras() {
        MainActivity m = AppRun.login("live1@example.com", "secret1");
        tapRow(m, "1001000081");
        AppRun.click(m, R.id.ibtn_main_device_split);
        LiveVideoFragment second = frame(m, 1);
        // A drag of zero length at (10,10) selects the second frame, so the next tapped row plays
        // there.
        drag(view(second, R.id.player_gl_surface), 10, 10, 10, 10);
        tapRow(m, "1001000082");
        waitShows(second, "1001000082");
        waitShows(frame(m, 0), "1001000081");
        // With the screen split, the first frame's camera is set to quality 25.
        AppRun.waitFor(() -> camera("1001000081", "quality") == 25);
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_main_device_live_video_group_1).getVisibility());
        assertEquals("1001000082", ((TextView) m.findViewById(R.id.tv_main_device_title_name)).getText());
        tapRow(m, "1001000081");
        // A device already playing in one frame is refused in another, with a toast.
        assertEquals(m.getString(R.string.main_device_playing_by_other), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineCameraRefusedDroppedLinkRetried() {
        MainActivity m = AppRun.login("live1@example.com", "secret1");
        tapRow(m, "1001000004");
        assertEquals(m.getString(R.string.main_device_offline), ShadowToast.getTextOfLatestToast());
        // The refused device never becomes the frame's current device.
        assertEquals(null, frame(m, 0).getCurrentDevice());

        tapRow(m, "1001000082");
        LiveVideoFragment f = frame(m, 0);
        waitShows(f, "1001000082");
        // After the links drop, the frame must leave show, toast about reconnecting and return to
        // show on the same device.
        DanaDevSession.dropLinks("1001000082");
        AppRun.waitFor(() -> f.getVideoStatus() != CmdState.show);
        assertEquals(m.getString(R.string.main_device_reconnect), ShadowToast.getTextOfLatestToast());
        waitShows(f, "1001000082");
    }

    @Test
    public void dvrChannelPagesListAndEnlarge() throws Exception {
        MainActivity m = AppRun.login("live2@example.com", "secret1");
        tapRow(m, "1001000085");
        LiveVideoFragment f = frame(m, 0);
        waitShows(f, "1001000085");
        // The DVR starts with channels 1 to 4 selected; the list holds 8 channels and position 4
        // is labelled "5".
        assertTrue(DanaDevSession.state("1001000085").endsWith("selected=[1, 2, 3, 4]"));
        ListView channels = (ListView) view(f, R.id.dvr_select_channel_lv);
        assertEquals(8, channels.getAdapter().getCount());
        assertEquals("5", ((TextView) channels.getAdapter().getView(4, null, channels)
                .findViewById(R.id.dvr_channel)).getText());
        // Clicking position 4 selects the group holding channel 5, so channels 5 to 8 become
        // selected.
        channels.performItemClick(null, 4, 0);
        AppRun.waitFor(() -> DanaDevSession.state("1001000085").endsWith("selected=[5, 6, 7, 8]"));
        AppRun.waitFor(() -> f.getVideoStatus() == CmdState.show);

        AppRun.screenshot(m, "target/dvr.png");
        ViewPager pager = (ViewPager) view(f, R.id.dvr_screen_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        DvrScreenView page = (DvrScreenView) pager.getChildAt(0);
        // Takes whichever pager page holds channel 5, since the page order is not checked.
        page = page.getCurrentChannelsArrayList().contains(5) ? page : (DvrScreenView) pager.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each held 50 ms, at the same point form a double tap that
        // enlarges that channel alone.
        for (int i = 0; i < 2; i++) {
            touch(page, t + 150 * i, MotionEvent.ACTION_DOWN, 20, 20);
            touch(page, t + 150 * i + 50, MotionEvent.ACTION_UP, 20, 20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.waitFor(() -> DanaDevSession.state("1001000085").endsWith("selected=[5]"));
        // The bottom control bar stays visible after the enlarge.
        assertEquals(View.VISIBLE, view(f, R.id.layout_live_video_bottom).getVisibility());
    }

    @Test
    public void listenPlaysCameraSound() {
        AtomicInteger heard = new AtomicInteger();
        // Counts every PCM sample written to any AudioTrack; more than 16000 means the camera's
        // sound is playing.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> heard.addAndGet(pcm.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            LiveVideoFragment f = play("live3@example.com", "1001000083");
            click(f, R.id.layout_live_video_bottom_sound);
            AppRun.waitFor(() -> heard.get() > 16000);
            click(f, R.id.layout_live_video_bottom_sound);
            assertEquals(f.getString(R.string.main_device_control_audio_stoping), ShadowToast.getTextOfLatestToast());
        } finally {
            // The listener is removed in finally so it does not keep counting in later tests.
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void talkbackReachesCamera() {
        LiveVideoFragment f = play("live3@example.com", "1001000083");
        int before = camera("1001000083", "talked");
        click(f, R.id.layout_live_video_bottom_talk);
        // talked is a running total, so the camera must receive at least 6400 more than before
        // (640 × 10).
        AppRun.waitFor(() -> camera("1001000083", "talked") >= before + 640 * 10);
        click(f, R.id.layout_live_video_bottom_talk);
        assertEquals(f.getString(R.string.main_device_control_talk_stoping), ShadowToast.getTextOfLatestToast());
        assertTrue(DanaDevSession.state("1001000083").contains(" talking=false "));
    }

    @Test
    public void swipePansCameraMirroredWhenFlipped() {
        LiveVideoFragment f = play("live3@example.com", "1001000083");
        View video = view(f, R.id.player_gl_surface);
        int pan = camera("1001000083", "pan");
        // Moving the finger 100 pixels left while it stays down makes the camera move right.
        long t = press(video, 300, 200, 200, 200);
        assertTrue(DanaDevSession.state("1001000083").contains(" move=MOVE_RIGHT "));
        touch(video, t + 100, MotionEvent.ACTION_UP, 200, 200);
        assertTrue(DanaDevSession.state("1001000083").contains(" move=STOP "));
        // Lifting the finger stops the move; the net pan is +8.
        assertEquals(pan + 8, camera("1001000083", "pan"));
        click(f, R.id.layout_live_video_bottom_setting);
        settings(f).findViewById(R.id.video_screen_horizontal_rl).performClick();
        // With the horizontal flip on, the same leftward drag pans the other way, so the pan falls
        // by 8 back to its starting value.
        drag(video, 300, 200, 200, 200);
        assertEquals(pan, camera("1001000083", "pan"));
    }

    @Test
    public void qualityAndFlipFromLiveView() {
        LiveVideoFragment f = play("live3@example.com", "1001000083");
        click(f, R.id.layout_live_video_bottom_setting);
        View dialog = settings(f);
        slide(dialog.findViewById(R.id.video_quality_seekbar));
        // At 85 % the camera quality rises above 75 and the label shows the ultra-definition text.
        AppRun.waitFor(() -> camera("1001000083", "quality") > 75);
        assertEquals(f.getString(R.string.main_device_live_video_quality_ud),
                ((TextView) dialog.findViewById(R.id.video_quality_value_tv)).getText());
        dialog.findViewById(R.id.video_screen_vertical_rl).performClick();
        AppRun.waitFor(() -> DanaDevSession.state("1001000083").contains("orientation=VERTICAL"));
    }

    @Test
    public void snapshotSavedInAccountFolder() {
        LiveVideoFragment f = play("live3@example.com", "1001000083");
        click(f, R.id.layout_live_video_right_snapshot_bg);
        assertEquals(f.getString(R.string.main_device_control_snapshot_success), ShadowToast.getTextOfLatestToast());
        File[] shots = new File(FileUtils.getSnapshotDir("live3@example.com"), "1001000083").listFiles();
        // Exactly one snapshot exists under the account's snapshot folder for this device, and it
        // is 480 pixels wide.
        assertEquals(1, shots.length);
        assertEquals(480, BitmapFactory.decodeFile(shots[0].getPath()).getWidth());
    }

    @Test
    public void recordsMp4AndStops() {
        // Recording needs mounted external storage, which Robolectric does not report by default.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveVideoFragment f = play("live3@example.com", "1001000083");
        click(f, R.id.layout_live_video_right_record_bg);
        assertEquals(View.VISIBLE, view(f, R.id.layout_live_video_record).getVisibility());
        File dir = FileUtils.getRecordDir("live3@example.com");
        // The recording counts as written once the only file in the folder exceeds 100000 bytes.
        AppRun.waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 100000);
        // The name is the device id, an eight-digit and a six-digit number, and .mp4.
        assertTrue(dir.listFiles()[0].getName().matches("1001000083_\\d{8}_\\d{6}\\.mp4"));
        click(f, R.id.layout_live_video_right_record_bg);
        assertEquals(f.getString(R.string.main_device_control_record_stop), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(f, R.id.layout_live_video_record).getVisibility());
    }

    @Test
    public void opensSdcardAndCloudPlayback() {
        LiveVideoFragment f = play("live3@example.com", "1001000083");
        // The sdcard button starts the playback screen with source 10 and the cloud button with
        // source 11.
        int source = 10;
        for (int id : new int[] {R.id.layout_live_video_right_sdcard_bg, R.id.layout_live_video_right_cloudstore_bg}) {
            click(f, id);
            // peekNextStartedActivity reads the intent without consuming it, so AppRun.next can
            // still start that activity.
            assertEquals(source++, shadowOf(f.getActivity()).peekNextStartedActivity().getIntExtra("source", 0));
            RecordVideoActivity r = AppRun.next(f.getActivity(), RecordVideoActivity.class);
            assertTrue(!r.isFinishing());
        }
    }

    @Test
    public void controlsRefusedBeforeShowAndQualityKeptWhileRecording() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity m = AppRun.login("live3@example.com", "secret1");
        tapRow(m, "1001000083");
        LiveVideoFragment f = frame(m, 0);
        // Tapped before the frame reaches show, the snapshot is refused with a toast.
        click(f, R.id.layout_live_video_right_snapshot_bg);
        assertEquals(m.getString(R.string.main_device_control_unshow), ShadowToast.getTextOfLatestToast());
        waitShows(f, "1001000083");
        click(f, R.id.layout_live_video_right_record_bg);
        click(f, R.id.layout_live_video_bottom_setting);
        slide(settings(f).findViewById(R.id.video_quality_seekbar));
        assertEquals(m.getString(R.string.main_device_control_record_video_quality), ShadowToast.getTextOfLatestToast());
        // While recording, the quality change is refused and the camera keeps 45 instead of rising
        // past 75.
        assertEquals(45, camera("1001000083", "quality"));
    }
}
