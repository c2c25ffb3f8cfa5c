/*
 * Robolectric tests for the device manager screen, reached from the main screen's account panel:
 * following a device, sharing it with an account or to the square, and removing each of those from
 * the other side, the manager's share filter and tabs, deleting, and a refused share. The manager
 * helpers (manager, row, waitRow, action, share, toast) work on ManagerActivity's list, while the
 * main-list steps reuse DeviceListTest's helpers. Several tests log in a second or third time to
 * check that a change made under one account appears under another.
 */
package com.velravik.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.utils.ErrorCode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/** Following, sharing from both sides and the device manager screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /**
     * One account gets two devices and another gets none, so sharing and the tab tests have both
     * sides to log in as.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("rosa@example.com", "rosa123", "1001000014");
        PlatformServer.addAccount("sven@example.com", "sven123");
        PlatformServer.addAccount("tina@example.com", "tina123", "1001000015");
        // Two devices under one account let the share filter be checked as keeping one row and
        // dropping the other.
        PlatformServer.addAccount("uma@example.com", "uma1234", "1001000016", "1001000017");
        PlatformServer.addAccount("vera@example.com", "vera123", "1001000018");
    }

    /** Opens the device manager tab from the main screen's account panel; its list. */
    public static ListView manager(MainActivity m) {
        // The account panel opens ManagerActivity, and the device manager tab must then be
        // selected before the list id resolves to its list.
        AppRun.click(m, R.id.layout_account_info);
        ManagerActivity a = AppRun.next(m, ManagerActivity.class);
        AppRun.click(a, R.id.device_manager_tab);
        ListView list = (ListView) a.findViewById(R.id.device_manager_expand_list);
        // Returns only after the list has at least one child, so an account with no rows would
        // make this wait fail.
        AppRun.waitFor(() -> list != null && list.getChildCount() > 0);
        return list;
    }

    static View row(ListView list, String name) {
        // Matches on device_name_tv, the manager row's name view, which differs from the main
        // list's name id in DeviceListTest.row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.device_name_tv);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static View waitRow(ListView list, String name) {
        AppRun.waitFor(() -> row(list, name) != null);
        return row(list, name);
    }

    /** Swipes the row left from its right edge with a finger on the list; after a layout pass taps an action. */
    static void action(View row, int id) {
        // The list is taken from the row's parent, so the row must still be attached when this is
        // called.
        ListView list = (ListView) row.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger starts 950 pixels right of the row's left edge and 20 pixels below its top,
        // then moves 50 pixels left before lifting.
        int x = row.getLeft() + 950, y = row.getTop() + 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 50, y, 0));
        // A layout pass positions the slid-out actions; isShown then confirms that the tapped
        // action is really visible, not just present in the row.
        AppRun.layout((ManagerActivity) list.getContext());
        assertTrue(row.findViewById(id).isShown());
        row.findViewById(id).performClick();
        AppRun.waitFor(() -> true);
    }

    /** Shares the row's device from its slide-out share popup: to the square, or to an account. */
    public static void share(View row, String account) {
        action(row, R.id.device_more_action_share_layout);
        View pop = DeviceListTest.popup().getContentView();
        // A null account picks the square option, and any other value is typed into the account
        // field and confirmed with OK.
        if (account == null) {
            pop.findViewById(R.id.pop_share_to_square_tv).performClick();
        } else {
            ((TextView) pop.findViewById(R.id.pop_share_to_personal_edit)).setText(account);
            pop.findViewById(R.id.ok_btn).performClick();
        }
    }

    static void toast(int text) {
        // The resource id is resolved through the application, so this works whichever activity is
        // on screen.
        AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getString(text)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followThenUnfollowFromMainList() {
        MainActivity m = AppRun.login("tina@example.com", "tina123");
        ListView list = manager(m);
        View row = waitRow(list, "1001000015");
        // The follow button on the manager row; its drawable switches to the followed image once
        // the follow succeeds.
        row.findViewById(R.id.device_attention_imgbtn).performClick();
        AppRun.waitFor(() -> DeviceListTest.image(row, R.id.device_attention_imgbtn) == R.drawable.ic_attention_ok);

        MainActivity again = AppRun.login("tina@example.com", "tina123");
        ListView main = DeviceListTest.deviceList(again);
        // Position 1 of the main type spinner lists followed devices, which is where the device
        // just followed appears.
        DeviceListTest.select((Spinner) again.findViewById(R.id.spinner_main_device_type), 1);
        DeviceListTest.more(DeviceListTest.waitRow(main, "1001000015"), R.id.tv_main_device_more_delete);
        // Deleting a followed device from the main list confirms through the same positive button
        // as deleting an owned one.
        DeviceListTest.confirm(AlertDialog.BUTTON_POSITIVE);
        toast(R.string.main_device_more_delete_success);
        AppRun.waitFor(() -> DeviceListTest.row(main, "1001000015") == null);
    }

    public static String shareType(ListView list, String name) {
        // The share type text of the named row, waited for if the row is not yet shown.
        return DeviceListTest.text(waitRow(list, name), R.id.device_share_type_tv);
    }

    @Test
    public void shareWithAccountAndSquareSeenFromBothSides() {
        ListView list = manager(AppRun.login("rosa@example.com", "rosa123"));
        share(waitRow(list, "1001000014"), "sven@example.com");
        toast(R.string.device_manager_share_success);
        // The show-share button expands the row's share details; after a layout pass the recipient
        // account must be among the screen's texts.
        waitRow(list, "1001000014").findViewById(R.id.device_show_share_imgbtn).performClick();
        AppRun.layout((ManagerActivity) list.getContext());
        AppRun.waitFor(() -> AppRun.texts((ManagerActivity) list.getContext()).contains("sven@example.com"));

        MainActivity s = AppRun.login("sven@example.com", "sven123");
        ListView main = DeviceListTest.deviceList(s);
        // Position 2 of the type spinner lists devices shared with this account; deleting one
        // there drops the share.
        DeviceListTest.select((Spinner) s.findViewById(R.id.spinner_main_device_type), 2);
        DeviceListTest.more(DeviceListTest.waitRow(main, "1001000014"), R.id.tv_main_device_more_delete);
        DeviceListTest.confirm(AlertDialog.BUTTON_POSITIVE);
        AppRun.waitFor(() -> DeviceListTest.row(main, "1001000014") == null);

        ListView again = manager(AppRun.login("rosa@example.com", "rosa123"));
        String none = again.getContext().getString(R.string.device_manager_share_type_private);
        // After the recipient deleted it, the owner sees the device as private again.
        assertEquals(none, shareType(again, "1001000014"));
        share(waitRow(again, "1001000014"), null);
        toast(R.string.device_manager_share_to_square_success);
        View row = waitRow(again, "1001000014");
        row.findViewById(R.id.device_show_share_imgbtn).performClick();
        AppRun.layout((ManagerActivity) again.getContext());
        // Expanding the row after a square share shows a switch that must be checked; turning it
        // off returns the type to private.
        Switch square = row.findViewById(R.id.share_to_video_square_switch);
        AppRun.waitFor(() -> square.isShown() && square.isChecked());
        square.performClick();
        AppRun.waitFor(() -> none.equals(shareType(again, "1001000014")));
    }

    @Test
    public void managerTabsAndShareFilter() {
        ListView list = manager(AppRun.login("uma@example.com", "uma1234"));
        ManagerActivity a = (ManagerActivity) list.getContext();
        waitRow(list, "1001000017");
        share(waitRow(list, "1001000016"), null);
        toast(R.string.device_manager_share_to_square_success);
        Spinner filter = (Spinner) a.findViewById(R.id.dev_category_spinner);
        assertTrue(DeviceListTest.readable(a, R.id.dev_category_spinner));
        DeviceListTest.select(filter, 1);
        // Filter position 1 keeps only the device shared to the square, and position 2 keeps only
        // the unshared one.
        AppRun.waitFor(() -> row(list, "1001000017") == null && row(list, "1001000016") != null);
        DeviceListTest.select(filter, 2);
        AppRun.waitFor(() -> row(list, "1001000016") == null && row(list, "1001000017") != null);

        AppRun.click(a, R.id.btn_my_attention);
        // The followed-devices tab is empty for this account, and the share filter is hidden on
        // that tab.
        AppRun.waitFor(() -> list.getChildCount() == 0);
        assertFalse(filter.isShown());
        AppRun.click(a, R.id.btn_my_device);
        // Returning to the owned-devices tab shows both devices again, whatever the filter was
        // left at.
        AppRun.waitFor(() -> row(list, "1001000016") != null && row(list, "1001000017") != null);
    }

    @Test
    public void deviceDeletedUnderShareFilterLeavesList() {
        ListView list = manager(AppRun.login("vera@example.com", "vera123"));
        ManagerActivity a = (ManagerActivity) list.getContext();
        // Deletes while filter position 2 is active, to check that the row leaves the filtered
        // list too.
        DeviceListTest.select((Spinner) a.findViewById(R.id.dev_category_spinner), 2);
        action(waitRow(list, "1001000018"), R.id.device_more_action_delete_layout);
        DeviceListTest.confirm(AlertDialog.BUTTON_POSITIVE);
        AppRun.waitFor(() -> row(list, "1001000018") == null);
    }

    @Test
    public void shareWithUnknownAccountIsRefusedAndDeviceStaysUnshared() {
        ListView list = manager(AppRun.login("tina@example.com", "tina123"));
        share(waitRow(list, "1001000015"), "nobody@example.com");
        // The platform's error 1002 text, as mapped by ErrorCode, is the expected toast for an
        // account that does not exist.
        AppRun.waitFor(() -> ErrorCode.getPlatformErrorString(1002).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list.getContext().getString(R.string.device_manager_share_type_private),
                shareType(list, "1001000015"));
    }
}
