/*
 * Tests for the camera's parameter tab: picture flip, power frequency, Wi-Fi, LAN address,
 * on-screen text and clock. They drive a DeviceSettingActivity through the helpers shared from
 * DeviceSettingTest. Each test changes a setting and waits for the toast that reports the result.
 * It then reloads the page, either by switching tabs or by going Back and tapping the row again,
 * and asserts what the camera sends back. A test passes only if the value survived the round trip,
 * not merely if the widget changed on screen.
 */
package com.velravik.video.pad.activity;

import static com.velravik.video.pad.activity.DeviceSettingTest.checked;
import static com.velravik.video.pad.activity.DeviceSettingTest.confirm;
import static com.velravik.video.pad.activity.DeviceSettingTest.open;
import static com.velravik.video.pad.activity.DeviceSettingTest.settle;
import static com.velravik.video.pad.activity.DeviceSettingTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import stubs.PlatformServer;

/** The camera's parameter pages; each setting read back from the camera when its page opens again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceParamSettingTest {

    @BeforeClass
    public static void hosts() throws Exception {
        // The accounts are registered once for the whole class, before any test logs in.
        AppRun.hosts();
        PlatformServer.addAccount("param9@example.com", "param9pass", "1001000091");
        PlatformServer.addAccount("time9@example.com", "time9pass", "1001000092");
    }

    private static DeviceSettingActivity params() {
        // The param9 account is used by every test here except the reboot test, which uses time9.
        DeviceSettingActivity s = open("param9@example.com", "param9pass");
        AppRun.click(s, R.id.param_setting_layout);
        // Waiting until one of the four flip buttons is checked means the camera's first answer
        // has arrived, so no test clicks a page that is still loading.
        checked(s, R.id.btn_page_normal, R.id.btn_page_horizental, R.id.btn_page_vertical, R.id.btn_page_180);
        return s;
    }

    /** Opens a page of the parameter tab again, as Back and a second tap do. */
    private static void reopen(DeviceSettingActivity s, int row) {
        // The sequence is Back, then waiting for the pending request's progress dialog to close,
        // then tapping the row. Without settle the tap could land while the previous page is still
        // busy.
        s.onBackPressed();
        settle();
        AppRun.click(s, row);
    }

    private static long time(String shown) throws Exception {
        // The pattern matches how the page shows time_content, for example "2020-05-17 10:30:00".
        // Both sides of every comparison are parsed in the same default zone, so the zone cancels
        // out of the differences.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(shown).getTime();
    }

    private static String text(DeviceSettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void flipComesBackFromCamera() {
        DeviceSettingActivity s = params();
        // The flip is set to vertical, and the success toast must appear before the page is
        // reloaded.
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_page_vertical));
        AppRun.click(s, R.id.secure_setting_layout);
        // Leaving for the secure tab and coming back forces the param tab to ask the camera again.
        // With only two ids passed to checked, the result is vertical if that button is checked
        // and otherwise normal.
        AppRun.click(s, R.id.param_setting_layout);
        assertEquals(R.id.btn_page_vertical, checked(s, R.id.btn_page_normal, R.id.btn_page_vertical));
    }

    @Test
    public void powerFrequencyComesBackFromCamera() {
        DeviceSettingActivity s = params();
        // This waits for the initial frequency from the camera so that the click below isn't
        // overwritten by a late answer.
        checked(s, R.id.btn_power_frequency_50, R.id.btn_power_frequency_60);
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_power_frequency_60));
        AppRun.click(s, R.id.secure_setting_layout);
        AppRun.click(s, R.id.param_setting_layout);
        assertEquals(R.id.btn_power_frequency_60, checked(s, R.id.btn_power_frequency_50, R.id.btn_power_frequency_60));
    }

    @Test
    public void wifiJoinedFromListAfterEmptyPasswordRefused() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The levels -71 and -50 should show as 3 and 4 signal bars, which rows 1 and 2 assert
        // below; the list keeps the scan order at first.
        Shadows.shadowOf(wifi).setScanResults(Arrays.asList(scan("Office", -71), scan("Home9", -50)));
        DeviceSettingActivity s = params();
        AppRun.click(s, R.id.wifi_setting_layout);
        ListView list = (ListView) s.findViewById(R.id.wifi_list);
        // A count above 2 means row 0 plus both scanned networks are present.
        AppRun.waitFor(() -> list.getCount() > 2);
        assertEquals(R.drawable.ic_signal_strength_3, bars(list, 1));
        assertEquals(R.drawable.ic_signal_strength_4, bars(list, 2));
        // Pulled down by a finger and let go: the list, with nothing listening, doesn't stay refreshing.
        TextView pull = list.findViewById(R.id.new_ptr_text);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=50 and is dragged to y=450, which is 400 px. That is far
        // enough for the header to show its "release" text.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 450, 0));
        assertEquals(s.getString(R.string.new_ptr_release), pull.getText().toString());
        // Lifting the finger sends the header back to its "pull" text, because no refresh listener
        // is set.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 450, 0));
        assertEquals(s.getString(R.string.new_ptr_pull), pull.getText().toString());

        // An empty password must be refused with failed_prompt. The same network is then joined
        // with a real password.
        toast(s, R.string.failed_prompt, () -> join(list, 2, ""));
        toast(s, R.string.success_prompt, () -> join(list, 2, "home9-secret"));

        reopen(s, R.id.wifi_setting_layout);
        ListView again = (ListView) s.findViewById(R.id.wifi_list);
        AppRun.waitFor(() -> again.getCount() > 2);
        // After joining, Home9 must come first at row 1, where before it was at row 2 behind
        // Office.
        assertEquals("Home9", ((TextView) again.getChildAt(1).findViewById(R.id.wifi_ssid)).getText().toString());
    }

    private static int bars(ListView list, int row) {
        // The resource id the row's drawable was inflated from tells which signal-strength icon
        // the adapter chose.
        return Shadows.shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.wifi_signal_strength)).getDrawable())
                .getCreatedFromResId();
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // These capabilities mark a WPA2-secured network, which join expects to answer with a
        // password dialog.
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.level = level;
        return r;
    }

    private static void join(ListView list, int row, String password) {
        // Tapping the row opens the password dialog, which is taken as the latest AlertDialog.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.wifi_password_edit)).setText(password);
        confirm();
    }

    @Test
    public void manualIpComesBackFromCameraAfterBadAddressRefused() {
        DeviceSettingActivity s = params();
        AppRun.click(s, R.id.local_network_setting_layout);
        checked(s, R.id.btn_ip_setting_type_auto, R.id.btn_ip_setting_type_manual);
        // The page's visible text must hold both auto/manual groups and the address label in this
        // order.
        assertTrue(AppRun.texts(s).contains("IP address type\nAutomatic\nManual\nDNS\nAutomatic\nManual\nIP address\n"));
        AppRun.click(s, R.id.btn_ip_setting_type_manual);
        // 391 is above 255 in the last octet, so saving must give invalid_ip_address. Only the
        // address is corrected afterwards, and mask and gateway keep their typed values.
        AppRun.type(s, R.id.ip_setting_content, "192.168.1.391");
        AppRun.type(s, R.id.subnet_mask_setting_content, "255.255.255.0");
        AppRun.type(s, R.id.gateway_setting_content, "192.168.1.1");
        toast(s, R.string.invalid_ip_address, () -> AppRun.click(s, R.id.btn_ok));
        AppRun.type(s, R.id.ip_setting_content, "192.168.1.91");
        toast(s, R.string.set_netinfo_success, () -> AppRun.click(s, R.id.btn_ok));

        reopen(s, R.id.local_network_setting_layout);
        assertEquals(R.id.btn_ip_setting_type_manual,
                checked(s, R.id.btn_ip_setting_type_auto, R.id.btn_ip_setting_type_manual));
        // After the reload the field must hold the address the camera reports, not one left over
        // in the view.
        assertEquals("192.168.1.91", text(s, R.id.ip_setting_content));
    }

    @Test
    public void osdComesBackFromCamera() {
        DeviceSettingActivity s = params();
        AppRun.click(s, R.id.osd_setting_layout);
        checked(s, R.id.btn_time_format_24h, R.id.btn_time_format_12h);
        // The clicks toggle the name box, pick 12h and toggle the weekday box; after saving, the
        // reload must show 12h, weekday on and name off.
        AppRun.click(s, R.id.device_name_chk);
        AppRun.click(s, R.id.btn_time_format_12h);
        AppRun.click(s, R.id.btn_show_week);
        toast(s, R.string.set_osdinfo_success, () -> AppRun.click(s, R.id.btn_ok));

        // After the save, the row is tapped again without Back to reload the page.
        AppRun.click(s, R.id.osd_setting_layout);
        assertEquals(R.id.btn_time_format_12h, checked(s, R.id.btn_time_format_24h, R.id.btn_time_format_12h));
        assertTrue(((CompoundButton) s.findViewById(R.id.btn_show_week)).isChecked());
        assertFalse(((CompoundButton) s.findViewById(R.id.device_name_chk)).isChecked());
    }

    @Test
    public void timeZoneDateAndSyncComeBackFromCamera() throws Exception {
        DeviceSettingActivity s = params();
        AppRun.click(s, R.id.time_setting_layout);
        // timezone_content is shown only once the camera's time answer has been applied.
        AppRun.waitFor(() -> s.findViewById(R.id.timezone_content).isShown());
        AppRun.click(s, R.id.dev_timezone_setting_layout);
        ListView zones = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Item 1 of the zone dialog is the zone the reload must show as "GMT-12:00".
        zones.performItemClick(zones.getChildAt(1), 1, zones.getItemIdAtPosition(1));
        toast(s, R.string.success_prompt, DeviceSettingTest::confirm);

        AppRun.click(s, R.id.dev_time_setting_layout);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) d.findViewById(R.id.dialog_pick_date)).updateDate(2020, 4, 17);
        ((TimePicker) d.findViewById(R.id.dialog_pick_time)).setHour(10);
        ((TimePicker) d.findViewById(R.id.dialog_pick_time)).setMinute(30);
        toast(s, R.string.success_prompt, DeviceSettingTest::confirm);

        reopen(s, R.id.time_setting_layout);
        AppRun.waitFor(() -> s.findViewById(R.id.timezone_content).isShown());
        assertEquals("GMT-12:00", text(s, R.id.timezone_content));
        // The prefix "10:3" allows any minute from 30 to 39, since the camera clock keeps running.
        // The shown text is the failure message.
        assertTrue(text(s, R.id.time_content), text(s, R.id.time_content).startsWith("2020-05-17 10:3"));

        AppRun.click(s, R.id.sync_phone_setting_layout);
        // Syncing must set the camera to the tablet's own zone and time.
        toast(s, R.string.success_prompt, DeviceSettingTest::confirm);
        String synced = text(s, R.id.time_content);
        reopen(s, R.id.time_setting_layout);
        AppRun.waitFor(() -> s.findViewById(R.id.timezone_content).isShown());
        // The zone name is compared in its short English form, for example "GMT+08:00".
        assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH), text(s, R.id.timezone_content));
        // The reloaded time may differ from the time shown right after the sync by less than 5 s.
        assertTrue(Math.abs(time(text(s, R.id.time_content)) - time(synced)) < 5000);
    }

    @Test
    public void zoneAndTimePickedWhileCameraRebootsDoNotCrash() {
        // This test uses the time9 account so that its reboot doesn't take down the camera used by
        // the other tests.
        DeviceSettingActivity s = open("time9@example.com", "time9pass");
        AppRun.click(s, R.id.param_setting_layout);
        AppRun.click(s, R.id.initialize_layout);
        toast(s, R.string.success_prompt, () -> {
            AppRun.click(s, R.id.reboot_device_setting_layout);
            confirm();
        });
        reopen(s, R.id.time_setting_layout);
        settle();
        // While the camera reboots it sends no time, so the zone text stays hidden.
        assertFalse(s.findViewById(R.id.timezone_content).isShown());
        AppRun.click(s, R.id.dev_timezone_setting_layout);
        ListView zones = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Picking a zone and tapping the time row with no camera answer must leave the activity
        // running, with the zone text still hidden.
        zones.performItemClick(zones.getChildAt(1), 1, zones.getItemIdAtPosition(1));
        confirm();
        AppRun.click(s, R.id.dev_time_setting_layout);
        assertFalse(s.findViewById(R.id.timezone_content).isShown());
    }

    @Test
    public void clockKeepsOneSecondASecondAfterSync() throws Exception {
        DeviceSettingActivity s = params();
        AppRun.click(s, R.id.time_setting_layout);
        AppRun.waitFor(() -> s.findViewById(R.id.timezone_content).isShown());
        AppRun.click(s, R.id.sync_phone_setting_layout);
        toast(s, R.string.success_prompt, DeviceSettingTest::confirm);
        long synced = time(text(s, R.id.time_content));
        // The test sleeps 4 s of real time. If the shown clock advanced faster than one second per
        // second, the difference would pass the 6 s bound below; for example, two ticks a second
        // would give about 8 s.
        Thread.sleep(4000);
        settle();
        assertTrue(time(text(s, R.id.time_content)) - synced < 6000);
    }
}
