/*
 * Robolectric tests that log in against a PlatformServer seeded with accounts and cloud orders,
 * then check the main screen's device list: row contents, the type spinner, pull-to-refresh, the
 * long-press "more" popup with its details, share and delete entries, and the empty-account page.
 * The public static helpers (deviceList, row, waitRow, readable) and the package-private ones
 * (text, image, popup, more, confirm, select) are also called from DeviceManagerTest. Every helper
 * that waits goes through AppRun.waitFor, so a test reads the view hierarchy only after the
 * awaited condition holds.
 */
package com.velravik.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.database.LocationEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/** The main screen's device list, after logging in from the start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Runs once before any test in the class; each account gets the device ids passed after its
     * password, and addOrder gives a device a cloud order, which shows up as the cloud-state icon
     * in its row.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        // This account owns one device with an order, so its row shows the cloud icon.
        PlatformServer.addAccount("lena@example.com", "lena123", "1001000011");
        PlatformServer.addOrder("1001000011", 1, 1, 30, true);
        // No device ids are given, so after login the main container shows the no-device page
        // instead of the list.
        PlatformServer.addAccount("nina@example.com", "nina123");
        // An owned device with no order; switchTypePullToRefreshAndRowContents adds the order
        // itself later to test refresh.
        PlatformServer.addAccount("paul@example.com", "paul123", "1001000012");
        PlatformServer.addAccount("walt@example.com", "walt123", "1001000013");
        PlatformServer.addOrder("1001000013", 1, 2, 30, true);
    }

    /** The main screen once its device fragment shows; its list. */
    public static ListView deviceList(MainActivity m) {
        // The list view is looked up only once the container holds the device fragment; before
        // that, findViewById could return null or a stale view.
        AppRun.waitFor(() -> m.getFragmentManager().findFragmentById(R.id.layout_main_container)
                instanceof MainDeviceFragment);
        return (ListView) m.findViewById(R.id.lv_main_device_list);
    }

    /** The list row showing this name, or null. */
    public static View row(ListView list, String name) {
        // Only rows that currently have child views are scanned, so a device scrolled out of view
        // reads as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.iv_main_device_list_item_name);
            // contentEquals compares the name with the CharSequence directly, and the null check
            // skips children without a name view.
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static View waitRow(ListView list, String name) {
        // The row is looked up a second time after the wait, because the lambda's result is a
        // boolean, not the view.
        AppRun.waitFor(() -> row(list, name) != null);
        return row(list, name);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int image(View v, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was loaded from, so
        // the result can be compared with R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static PopupWindow popup() {
        // The popup shown most recently across the whole application, which is the one the last
        // long-press or click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Long-presses the row and taps an entry of the "more" popup. */
    static void more(View row, int entry) {
        row.performLongClick();
        // The entry is found inside the popup's content view, so entry must be an id from the
        // "more" popup's layout.
        popup().getContentView().findViewById(entry).performClick();
        AppRun.waitFor(() -> true);
    }

    static void confirm(int button) {
        // Waits until a dialog is both created and showing, so the button exists and can take the
        // click.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** After a layout pass: whether the spinner's shown item has room for its whole line of text. */
    public static boolean readable(Activity a, int spinner) {
        AppRun.layout(a);
        TextView tv = (TextView) ((Spinner) a.findViewById(spinner)).getSelectedView();
        // Compares the text's full laid-out height with the view's height; for example, padding of
        // 8 at top and bottom with a 40-pixel layout needs a view at least 56 pixels tall.
        return tv.getTotalPaddingTop() + tv.getLayout().getHeight() + tv.getTotalPaddingBottom() <= tv.getHeight();
    }

    static void select(Spinner spinner, int position) {
        // setSelection only records the position, and the wait that follows gives the selection
        // listener a chance to reload the list.
        spinner.setSelection(position);
        AppRun.waitFor(() -> true);
    }

    @Test
    public void loginLoadsListsWithCloudStateOrNonePage() {
        MainActivity m = AppRun.login("lena@example.com", "lena123");
        View row = waitRow(deviceList(m), "1001000011");
        AppRun.waitFor(() -> row.findViewById(R.id.cloud_service_state_iv).getVisibility() == View.VISIBLE);
        // The online icon is checked only after the cloud state has arrived.
        assertEquals(R.drawable.online, image(row, R.id.iv_main_device_list_item_online_type));
        assertEquals(1, App.getInstance_2().getMyDeviceList().size());
        // Shared and followed devices are counted together, so either list being non-empty fails
        // the check.
        assertEquals(0, App.getInstance_2().getShareDeviceList().size() + App.getInstance_2().getAttentionDeviceList().size());

        MainActivity none = AppRun.login("nina@example.com", "nina123");
        AppRun.waitFor(() -> none.getFragmentManager().findFragmentById(R.id.layout_main_container)
                instanceof MainNoneFragment);
        assertTrue(AppRun.texts(none).contains(none.getString(R.string.main_none_device_prompt)));
    }

    @Test
    public void switchTypePullToRefreshAndRowContents() {
        MainActivity m = AppRun.login("paul@example.com", "paul123");
        ListView list = deviceList(m);
        View row = waitRow(list, "1001000012");
        // The IP comes from the first entry of the owned list, which holds exactly this one
        // device.
        String ip = App.getInstance_2().getMyDeviceList().get(0).getIp();
        // The location text is read only once it contains the " · " separator, which marks it as
        // filled in.
        AppRun.waitFor(() -> text(row, R.id.tv_main_device_list_item_location).contains(" · "));
        assertEquals(text(row, R.id.tv_main_device_list_item_location), LocationEntity.findLocationByIp(m, ip));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_main_device_list_item_icon).getVisibility());
        // INVISIBLE, not GONE: the account has no order yet.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cloud_service_state_iv).getVisibility());

        assertTrue(readable(m, R.id.spinner_main_device_type));
        Spinner type = (Spinner) m.findViewById(R.id.spinner_main_device_type);
        // Position 1 of the type spinner does not list owned devices, so the row leaves the list;
        // position 0 brings it back.
        select(type, 1);
        AppRun.waitFor(() -> row(list, "1001000012") == null);
        select(type, 0);
        // The row is fetched again because the list rebuilt its children, and the old view may no
        // longer be on screen.
        View again = waitRow(list, "1001000012");

        // The order is added only after the row shows no cloud state, so the icon can appear only
        // through the refresh.
        PlatformServer.addOrder("1001000012", 1, 1, 30, true);
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the finger goes down at y 10 and moves in steps of 60 to
        // y 610.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves (70, 130, …, 610) drag the list 600 pixels downward to pull for a refresh.
        for (int y = 70; y <= 610; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        // The refreshed state is read from the re-fetched row, which must now show the icon.
        AppRun.waitFor(() -> again.findViewById(R.id.cloud_service_state_iv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailsShowMakerAndSdCard() {
        MainActivity m = AppRun.login("lena@example.com", "lena123");
        more(waitRow(deviceList(m), "1001000011"), R.id.tv_main_device_more_info);
        DeviceInfoDialogFragment info = (DeviceInfoDialogFragment) m.getFragmentManager()
                .findFragmentByTag("DeviceInfoDialogFragment");
        View v = info.getView();
        AppRun.waitFor(() -> text(v, R.id.dev_factory_content_tv).length() > 0
                && text(v, R.id.space_info_content_tv).length() > 0);
        assertEquals("Example Camera Works", text(v, R.id.dev_factory_content_tv));
        assertEquals("IPC-1CH", text(v, R.id.dev_model_content_tv));
        // 16384L << 20 is 16384 times 1048576, or 17179869184 bytes; the expected text is
        // formatted by the same platform formatter, so it follows the device locale.
        assertEquals(android.text.format.Formatter.formatFileSize(m, 16384L << 20),
                text(v, R.id.space_info_content_tv));
        // The owner field shows the logged-in account name.
        assertEquals("lena@example.com", text(v, R.id.dev_owner_content_tv));
    }

    @Test
    public void detailsRecreatedWithTheScreenWhileLoadingCloseTheirSpinners() {
        // The activity is driven through a controller so that it can be recreated while the
        // details request is still pending.
        ActivityController<MainActivity> c = AppRun.started(AppRun.loggedIn("lena@example.com", "lena123"), MainActivity.class);
        View row = waitRow(deviceList(c.get()), "1001000011");
        synchronized (PlatformServer.class) { // the details are still on their way
            // Opening the details and recreating the activity happen in the same synchronized
            // block, so the screen is rebuilt before the lock on the PlatformServer class is
            // released.
            more(row, R.id.tv_main_device_more_info);
            c.recreate();
        }
        MainActivity m = c.get();
        // Neither fragment tag "facturerDlg" nor "deviceInfoDlg" may outlive the recreation.
        AppRun.waitFor(() -> m.getFragmentManager().findFragmentByTag("facturerDlg") == null
                && m.getFragmentManager().findFragmentByTag("deviceInfoDlg") == null);
        // The details must open again on the recreated activity and fill in the maker field.
        more(waitRow(deviceList(m), "1001000011"), R.id.tv_main_device_more_info);
        View v = ((DeviceInfoDialogFragment) m.getFragmentManager().findFragmentByTag("DeviceInfoDialogFragment")).getView();
        AppRun.waitFor(() -> text(v, R.id.dev_factory_content_tv).length() > 0);
    }

    @Test
    public void moreMenuSharesThatDevice() {
        MainActivity m = AppRun.login("lena@example.com", "lena123");
        more(waitRow(deviceList(m), "1001000011"), R.id.tv_main_device_more_share);
        // Tapping the share entry leaves a share popup showing, which is then read from popup().
        assertTrue(popup().isShowing());
        // Taps the public share option in that popup; success is judged only by the toast text.
        popup().getContentView().findViewById(R.id.tv_main_device_bottom_share_public).performClick();
        AppRun.waitFor(() -> m.getString(R.string.device_manager_share_to_square_success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteOwnDeviceWithItsCloudService() {
        MainActivity m = AppRun.login("walt@example.com", "walt123");
        ListView list = deviceList(m);
        View row = waitRow(list, "1001000013");
        // Waits for the order to load so the delete flow knows the device has a cloud service.
        AppRun.waitFor(() -> row.findViewById(R.id.cloud_service_state_iv).getVisibility() == View.VISIBLE);
        more(row, R.id.tv_main_device_more_delete);
        confirm(AlertDialog.BUTTON_POSITIVE);
        // After the confirmation, the latest alert dialog carries the cloud-storage prompt,
        // because this device has an order.
        assertEquals(m.getString(R.string.prompt_del_cloud_storage_service),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppRun.waitFor(() -> m.getString(R.string.main_device_more_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        AppRun.waitFor(() -> row(list, "1001000013") == null);
        // Deletion must empty the app's owned-device list as well as the view.
        assertEquals(0, App.getInstance_2().getMyDeviceList().size());
    }
}
