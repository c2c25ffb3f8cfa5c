/*
 * Exercises the message screens of ManagerActivity against PlatformServer. Alarm messages come
 * from a motion event on a camera; system messages come from sharing a device and then taking the
 * share back. motion() switches motion detection on through a device session and then fires the
 * event. messages() opens the Messages tab, and rows() counts message rows and visible unread dots
 * after a layout pass. The tests check refreshing, paging to an empty page, the unread dot
 * clearing once messages have been seen, and that a message opens its snapshot, live video or
 * device info dialog.
 */
package com.velravik.video.pad.fragment.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.constant.CmdState;
import com.velravik.video.pad.activity.ImageActivity;
import com.velravik.video.pad.activity.LiveVideoActivity;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.activity.MessageActivity;
import com.velravik.video.pad.fragment.LiveVideoFragment;
import com.velravik.video.sdk.device.entity.AlarmInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/** Alarm and system messages, from the start. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The first three accounts each own a camera. The last two own none and only receive the share
     * of the third account's camera in the system-message tests.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("hana@example.com", "hana-pw", "1001000121");
        PlatformServer.addAccount("hugo@example.com", "hugo-pw", "1001000122");
        PlatformServer.addAccount("hans@example.com", "hans-pw", "1001000123");
        PlatformServer.addAccount("hilde@example.com", "hilde-pw");
        PlatformServer.addAccount("heidi@example.com", "heidi-pw");
    }

    /** The owner has turned motion detection on; then something moves in front of the camera. */
    public static void motion(String id, String password) {
        DanaDevSession s = new DanaDevSession(id, null, "admin", password);
        // The alarm settings are written through the open session, and the session is closed
        // before DanaDevSession.motion raises the event for the same id.
        s.open(null);
        AlarmInfo alarm = new AlarmInfo();
        alarm.setMotionDetect(1);
        s.call("setAlarmInfo", 1, alarm, new Object[1]);
        s.close();
        DanaDevSession.motion(id, 1);
    }

    /**
     * Opens ManagerActivity from the account area and switches to the Messages tab, whose
     * container then holds the alarm list fragment.
     */
    private static ManagerActivity messages(MainActivity main) {
        AppRun.click(main, R.id.layout_account_info);
        ManagerActivity m = AppRun.next(main, ManagerActivity.class);
        AppRun.click(m, R.id.message_tab);
        return m;
    }

    @Test
    public void alarmMessagesAreRefreshedPagedAndMarkedRead() {
        ManagerActivity m = messages(AppRun.login("hana@example.com", "hana-pw"));
        // The empty view shows first, before any alarm exists, so the refreshes below are what
        // bring the alarm in.
        AppRun.waitFor(() -> m.findViewById(R.id.empty_swipe).isShown());
        motion("1001000121", "cam121pass");
        WarningMessageFragment warnings = (WarningMessageFragment) m.getFragmentManager().findFragmentById(R.id.message_container);
        // Pulled down until the alarm has reached the platform; onRefresh is what the pull calls.
        SwipeRefreshLayout empty = m.findViewById(R.id.empty_swipe);
        boolean[] unread = new boolean[1];
        AppRun.waitFor(() -> {
            if (AppRun.texts(m).contains("Today\n1001000121\nStarted at ")) {
                // The dot is read in the same pass that first sees the row, because it is cleared
                // later once the row has been on screen.
                unread[0] = m.findViewById(R.id.msg_read_status).isShown();
                return true;
            } else if (!empty.isRefreshing()) {
                warnings.onRefresh();
            }
            return false;
        });
        assertTrue(unread[0]);
        // The row must also show the alarm type and the labels of its two actions.
        AppRun.waitFor(() -> AppRun.texts(m).contains("Type: Motion detection\nMotion detected\nLive video\nRecording\n"));

        // Pulled up at the end of the list: the next page is empty.
        View list = m.findViewById(R.id.list_view);
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up drag from y 500 to y 50 over 150 ms, which is the pull-up
        // gesture. With a single alarm on the platform, the toast must report no further messages.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 450, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, 50, 0));
        AppRun.waitFor(() -> "No more messages.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The rows on screen were marked read on the platform: shown again, they come back read.
        AppRun.click(m, R.id.btn_system_msg);
        // Switching tabs and back loads the alarm list again, so the hidden dot comes from the
        // reloaded data and not from the old view.
        AppRun.click(m, R.id.btn_warning_msg);
        AppRun.waitFor(() -> AppRun.texts(m).contains("Today\n1001000121\nStarted at "));
        assertFalse(m.findViewById(R.id.msg_read_status).isShown());
    }

    @Test
    public void alarmOfOneDeviceOpensItsSnapshotAndLiveVideo() throws Exception {
        MainActivity main = AppRun.login("hugo@example.com", "hugo-pw");
        motion("1001000122", "cam122pass");
        AppRun.click(main, R.id.layout_account_info);
        ManagerActivity m = AppRun.next(main, ManagerActivity.class);
        AppRun.click(m, R.id.device_manager_tab);
        // The alarm entry exists only once the device list has loaded, so the test waits for it
        // before clicking.
        AppRun.waitFor(() -> m.findViewById(R.id.device_more_action_alarm_layout) != null);
        AppRun.click(m, R.id.device_more_action_alarm_layout);
        MessageActivity msg = AppRun.next(m, MessageActivity.class);
        AppRun.waitFor(() -> AppRun.texts(msg).contains("1001000122\nStarted at"));

        AppRun.click(msg, R.id.body);
        // The row body opens the snapshot in ImageActivity. The first pager page must hold a
        // bitmap 320 pixels wide.
        ImageActivity image = AppRun.next(msg, ImageActivity.class);
        assertFalse(image.isFinishing());
        ViewGroup pager = image.findViewById(R.id.vp_file_pic_file_play);
        ImageView picture = (ImageView) pager.getChildAt(0);
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        AppRun.click(msg, R.id.btn1);
        // Left at once (back twice) before its playback was to start.
        ActivityController<LiveVideoActivity> live = AppRun.started(msg, LiveVideoActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        live.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        live.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(live.get().isFinishing());
        // The fragment is fetched before destroy, because its state is read after the activity is
        // gone.
        LiveVideoFragment video = (LiveVideoFragment) live.get().getFragmentManager()
                .findFragmentById(R.id.layout_live_video_container);
        live.pause().stop().destroy();
        // Two seconds of real time and an idle main looper let any late playback start run. The
        // fragment must still report CmdState.idle.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CmdState.idle, video.getVideoStatus());
    }

    @Test
    public void systemMessagesTellOfSharesAndOpenTheDevice() {
        // Sharing and then taking the share back leaves one system message of each kind. The
        // boolean selects which.
        PlatformServer.share("1001000123", "hilde@example.com", true);
        PlatformServer.share("1001000123", "hilde@example.com", false);
        ManagerActivity m = messages(AppRun.login("hilde@example.com", "hilde-pw"));
        AppRun.click(m, R.id.btn_system_msg);
        AppRun.waitFor(() -> AppRun.texts(m).contains("hans@example.com"));
        String texts = AppRun.texts(m);
        assertTrue(texts.contains("Device 1001000123 is no longer shared by hans@example.com with you"));
        assertTrue(texts.contains("User hans@example.com shared the device 1001000123 with you"));
        View dot = m.findViewById(R.id.msg_read_status);
        assertTrue(dot.isShown());
        AppRun.waitFor(() -> !dot.isShown()); // seen a while, marked read

        TextView content = m.findViewById(R.id.msg_content);
        Spanned text = (Spanned) content.getText();
        // Of all clickable spans in the message text, only the span covering the device id is
        // clicked. Once the looper runs, that click shows the dialog tagged
        // DeviceInfoDialogFragment, naming the device.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals("1001000123")) {
                span.onClick(content);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) m.getFragmentManager().findFragmentByTag("DeviceInfoDialogFragment");
        TextView name = info.getDialog().findViewById(R.id.dev_name_content_tv);
        assertTrue(name.isShown());
        assertEquals("1001000123", name.getText().toString());

        // A fresh login and the same list show the messages without the dot, so the read mark
        // outlasted the earlier screen.
        ManagerActivity again = messages(AppRun.login("hilde@example.com", "hilde-pw"));
        AppRun.click(again, R.id.btn_system_msg);
        AppRun.waitFor(() -> AppRun.texts(again).contains("hans@example.com"));
        assertFalse(again.findViewById(R.id.msg_read_status).isShown());
    }

    /** The message rows that the list shows after a layout pass, and how many of them show the unread dot. */
    private static int[] rows(ManagerActivity m, ListView list) {
        // Lays the list out first, so its children reflect the adapter's current data. rows[0]
        // counts children that have a dot view, so header or footer views are skipped; rows[1]
        // counts those whose dot is shown. Two messages that are both read give {2, 0}.
        AppRun.layout(m);
        int[] rows = new int[2];
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.msg_read_status);
            if (dot != null) {
                rows[0]++;
                rows[1] += dot.isShown() ? 1 : 0;
            }
        }
        return rows;
    }

    @Test
    public void systemMessagesSeenStayReadAndStayShownWhileRefreshing() {
        PlatformServer.share("1001000123", "heidi@example.com", true);
        PlatformServer.share("1001000123", "heidi@example.com", false);
        ManagerActivity m = messages(AppRun.login("heidi@example.com", "heidi-pw"));
        AppRun.click(m, R.id.btn_system_msg);
        AppRun.waitFor(() -> AppRun.texts(m).contains("hans@example.com"));
        // The system fragment is picked by type from the manager's fragments, and its list is
        // taken from the fragment's own view.
        SystemMsgFragment system = (SystemMsgFragment) m.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SystemMsgFragment).findFirst().get();
        ListView list = system.getView().findViewById(R.id.list_view);
        AppRun.layout(m);
        // Both messages were on screen: drawn again, neither has its unread dot.
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        assertArrayEquals(new int[] {2, 0}, rows(m, list));
        synchronized (PlatformServer.class) { // pulled down; the reply is on its way
            system.onRefresh();
            list.requestLayout();
            // Counted right after onRefresh and a layout request inside the block, the list must
            // still hold both rows, and both must still be read.
            assertArrayEquals(new int[] {2, 0}, rows(m, list));
        }
    }
}
