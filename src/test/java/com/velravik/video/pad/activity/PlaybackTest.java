/*
 * Plays recordings back under Robolectric: each test logs in, starts a device's live video in the
 * first frame, taps that frame's SD-card or cloud button and drives the RecordVideoActivity that
 * opens. Progress is judged from what the screen shows: toasts, the texts the loading note passes
 * through (collected by notes) and the colour that picture samples from the player surface. Drags
 * on the time scale, taps on the seek bars and the pause loop are sent as raw MotionEvents. Both
 * tests share one account with two devices, added once for the class.
 */
package com.velravik.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.velravik.video.hd.pad.R;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.constant.CmdState;
import com.velravik.video.pad.fragment.LiveVideoFragment;
import com.velravik.video.pad.view.DvrScreenView;
import com.velravik.video.sdk.device.entity.AlarmInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import stubs.PlatformServer;

/** SD-card and cloud playback, from the live view of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("pia@example.com", "play123", "1001000111", "1001000112");
    }

    @Test
    public void sdCardPlayback() throws Exception {
        // Row 0 of the list, the first device, opened on its SD-card recordings.
        RecordVideoActivity r = open(0, R.id.layout_live_video_right_sdcard_bg);
        // The watcher is attached before anything else, so no note shown from here on is missed.
        List<String> notes = notes(r);
        String connecting = r.getString(R.string.live_video_connect);
        // today's recordings of the hours gone by play on opening, if there are any yet
        AppRun.waitFor(() -> r.getString(R.string.sd_record_records_none).equals(ShadowToast.getTextOfLatestToast()) || shows(r));
        // Yesterday is picked, whose list must count 24 recordings; playback must pass through the
        // connecting note and then show the picture.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        notes.clear();
        AppRun.click(r, R.id.btn_date_pick);
        pickDay(day.getTime());
        AppRun.waitFor(() -> "24 recordings found.".equals(ShadowToast.getTextOfLatestToast()) && notes.contains(connecting) && shows(r));
        TextView time = (TextView) r.findViewById(R.id.time);
        // The time label starts at midnight of the picked day, in the form yyyy-MM-dd HH:mm:ss.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(date + " 00:00:00", time.getText().toString());

        AppRun.waitFor(() -> { // the button takes a snapshot once the player reports the video showing
            AppRun.click(r, R.id.btn_record_take_photo);
            return "Snapshot saved.".equals(ShadowToast.getTextOfLatestToast());
        });
        // After a pause and a tap on the middle play button, that button hides again once playback
        // resumes.
        pause(r);
        AppRun.click(r, R.id.btn_middle_play);
        AppRun.waitFor(() -> r.findViewById(R.id.btn_middle_play).getVisibility() == View.GONE);

        // dragged into the gap after 04:10, playback goes on at the next recording; dragged on by an hour while
        // that one connects, 06:00 plays
        View scale = r.findViewById(R.id.scrollview);
        // One hour of the time scale is 120 dp, rounded to pixels; at density 1 that is 120 px, so
        // hour * 9 / 2 is 540 px, four and a half hours on from 00:00.
        int hour = Math.round(120 * r.getResources().getDisplayMetrics().density);
        notes.clear();
        drag(scale, hour * 9 / 2);
        // The label jumps straight to the start of the next recording, 05:00, not to the time
        // dragged to.
        assertEquals(date + " 05:00:00", time.getText().toString());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper by hand, one task per pass and a 5 ms sleep when it is idle, until
        // the connecting note appears or 60 seconds pass.
        for (long end = System.currentTimeMillis() + 60000; !notes.contains(connecting); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask(); // one task at a time, so that the drag below comes before the camera's answer
            }
        }
        // One more hour of drag while the 05:00 recording is still connecting.
        drag(scale, hour);
        Thread.sleep(300); // the camera answers the connect after the stop has gone out
        // Cleared so that the wait below needs a connecting note that came after the second drag.
        notes.clear();
        AppRun.waitFor(() -> time.getText().toString().equals(date + " 06:00:00") && notes.contains(connecting) && shows(r));

        // A tap at the very top of the brightness bar sets the window brightness to its full
        // value, 1.
        touch(r.findViewById(R.id.vsb_live_video_vertical_seekbar_light), 0);
        assertEquals(1f, r.getWindow().getAttributes().screenBrightness, 0f);
        // A tap far below the sound bar's end brings the music stream volume down to 0.
        touch(r.findViewById(R.id.vsb_live_video_vertical_seekbar_sound), 10000);
        AudioManager audio = (AudioManager) r.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Spinner channels = (Spinner) r.findViewById(R.id.spinner_channel);
        // The DVR has 8 channels; stepping the selection by two wraps around, so from position 7
        // it goes to (7 + 2) % 8 = 1.
        assertEquals(8, channels.getCount());
        int before = picture(r);
        notes.clear();
        channels.setSelection((channels.getSelectedItemPosition() + 2) % 8);
        // The new channel must connect again and show a picture of another colour than before.
        AppRun.waitFor(() -> notes.contains(connecting) && shows(r) && picture(r) != before);
        // The new channel starts within the first ten minutes of the picked day, as the 00:0
        // prefix shows.
        assertTrue(time.getText().toString().startsWith(date + " 00:0"));
        // Half a second later the picture must still differ, so the old channel's frames have not
        // come back.
        Thread.sleep(500);
        assertNotEquals(before, picture(r));
    }

    @Test
    public void cloudPlayback() throws Exception {
        // a paid order, motion detection on, then motion: the camera's alarm clip goes to the cloud
        PlatformServer.addOrder("1001000112", 1, 1, 30, true);
        // The camera is set up directly through a DanaDevSession opened with only its id, and
        // closed before the app opens the device.
        DanaDevSession camera = new DanaDevSession("1001000112", null, null, null);
        camera.open(null);
        AlarmInfo alarm = new AlarmInfo();
        alarm.setMotionDetect(1);
        camera.call("setAlarmInfo", 1, alarm, new Object[1]);
        camera.close();
        assertTrue(DanaDevSession.motion("1001000112", 1));

        // Row 1, the second device, opened on its cloud recordings.
        RecordVideoActivity r = open(1, R.id.layout_live_video_right_cloudstore_bg);
        AppRun.waitFor(() -> "1 recordings found.".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.waitFor(() -> picture(r) != Color.BLACK);
        TextView time = (TextView) r.findViewById(R.id.time);
        // Playback starts at the clip's own time, not at midnight of today.
        assertNotEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00", time.getText().toString());

        pause(r);
        AppRun.click(r, R.id.btn_middle_play);
        AppRun.waitFor(() -> r.findViewById(R.id.btn_middle_play).getVisibility() == View.GONE);

        // the tablet loses its network: the stream breaks and the screen stops playing; back online, a drag plays again
        ConnectivityManager net = (ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be put back after the outage.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        TextView loading = (TextView) r.findViewById(R.id.tv_live_video_loading);
        // Without a network the picture turns black and the loading note shows the close text.
        AppRun.waitFor(() -> picture(r) == Color.BLACK && r.getString(R.string.live_video_close).equals(loading.getText().toString()));
        shadowOf(net).setActiveNetworkInfo(online);
        // A small drag, moving the content 20 px to the right, is what sets playback off again.
        drag(r.findViewById(R.id.scrollview), -20);
        AppRun.waitFor(() -> picture(r) != Color.BLACK);
        AppRun.click(r, R.id.btn_live_video_back);
        AppRun.waitFor(r::isFinishing);
    }

    /** Taps the frame's button for playback while the list's row plays (a DVR with one channel enlarged). */
    private static RecordVideoActivity open(int row, int button) {
        MainActivity m = live("pia@example.com", "play123", row);
        LiveVideoFragment live = (LiveVideoFragment) m.getFragmentManager().findFragmentById(R.id.layout_main_device_live_video_0);
        // A DVR shows a DvrScreenView: four events 60 ms apart alternate down (even i) and up (odd
        // i), a double tap a quarter of the way across and down, and the frame must be playing
        // again before the button is tapped.
        View dvr = find(live.getView(), v -> v instanceof DvrScreenView);
        if (dvr != null) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 4; i++) {
                dvr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_UP, dvr.getWidth() / 4f, dvr.getHeight() / 4f, 0));
            }
            AppRun.waitFor(() -> live.getVideoStatus() == CmdState.show);
        }
        live.getView().findViewById(button).performClick();
        // The RecordVideoActivity is the next activity started from the main screen.
        return AppRun.next(m, RecordVideoActivity.class);
    }

    /** Logs in and plays the list's row in the first frame. */
    static MainActivity live(String user, String password, int row) {
        MainActivity m = AppRun.login(user, password);
        // The list must be laid out and have more than row + 1 entries, since the row clicked sits
        // at position row + 1.
        AppRun.waitFor(() -> m.findViewById(R.id.lv_main_device_list) != null
                && ((ListView) m.findViewById(R.id.lv_main_device_list)).getCount() > row + 1);
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
        LiveVideoFragment live = (LiveVideoFragment) m.getFragmentManager().findFragmentById(R.id.layout_main_device_live_video_0);
        // Returns only once the first frame's status reaches CmdState.show.
        AppRun.waitFor(() -> live.getVideoStatus() == CmdState.show);
        return m;
    }

    /** The texts that the loading note over the picture shows from now on. */
    private static List<String> notes(RecordVideoActivity r) {
        // afterTextChanged adds every text the note takes; the list stays live, so callers clear
        // it to wait for new notes.
        List<String> notes = new ArrayList<>();
        ((TextView) r.findViewById(R.id.tv_live_video_loading)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notes.add(s.toString());
            }
        });
        return notes;
    }

    /** The picture shows, with no loading note over it. */
    private static boolean shows(RecordVideoActivity r) {
        // Both must hold: the loading layout gone and the sampled colour not black.
        return r.findViewById(R.id.layout_live_video_loading).getVisibility() == View.GONE && picture(r) != Color.BLACK;
    }

    /** The colour of the picture's sky (beside the sweeping bar). */
    private static int picture(RecordVideoActivity r) {
        View v = r.findViewById(R.id.player_gl_surface);
        // The surface is drawn into a bitmap of its own size; the sample sits a quarter across and
        // an eighth down.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int c = b.getPixel(v.getWidth() / 4, v.getHeight() / 8);
        // A white sample is the sweeping bar, so the point three quarters across is read instead.
        return c == Color.WHITE ? b.getPixel(3 * v.getWidth() / 4, v.getHeight() / 8) : c;
    }

    /** Taps the day in the date picker dialog shown last. */
    static void pickDay(Date day) {
        // The calendar is found in the latest dialog's view tree and scrolled to the day before
        // its cells are searched.
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        ((CalendarPickerView) find(root, v -> v instanceof CalendarPickerView)).scrollToDate(day);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        // A cell matches when it belongs to the month shown and its tag's date, read through
        // getDate by reflection, formats to the same yyyyMMdd as day; isCurrentMonth keeps out
        // cells that fill the grid from other months.
        Predicate<View> cell = v -> v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
                && f.format(ReflectionHelpers.callInstanceMethod(v.getTag(), "getDate")).equals(f.format(day));
        AppRun.waitFor(() -> find(root, cell) != null);
        find(root, cell).performClick();
        // Tapping a day must close the dialog.
        AppRun.waitFor(() -> !d.isShowing());
    }

    /**
     * Depth-first in child order; returns the first view, the root included, that the predicate
     * accepts, or null if none does.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = find(((ViewGroup) v).getChildAt(i), p);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** Drags the view's content left by dx pixels. */
    private static void drag(View v, int dx) {
        // All events share one down time; the finger starts at the centre and lifts at x - dx
        // after 200 ms.
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dx / 10 each, 10 ms apart; with dx = -20 the finger goes 2 px to the right
        // per step.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    /** A tap at height y of a seek bar. */
    private static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        // x is fixed at 1, inside the bar's left edge; only y picks the value.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, y, 0));
    }

    /** The pause button acts once the player reports the video showing: tap until the paused state shows. */
    private static void pause(RecordVideoActivity r) {
        // Each pass taps the control button, then checks for up to a second whether the middle
        // play button shows; false makes the outer wait tap again.
        View play = r.findViewById(R.id.btn_middle_play);
        AppRun.waitFor(() -> {
            AppRun.click(r, R.id.btn_record_control);
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
                AppRun.waitFor(() -> true);
                if (play.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
    }
}
