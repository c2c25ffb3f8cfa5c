/*
 * Tests for local mode, where the app is used without an account and the cameras are found on the
 * LAN. local enters local mode from a login screen. play waits for the LAN list, selects the
 * camera with the expected id and waits until live video shows. live returns the fragment of the
 * first video slot, which both tests use. One test opens settings and leaves local mode; the other
 * logs out of an account first and then records to the local folder.
 */
package com.velravik.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.constant.CmdState;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.fragment.LiveVideoFragment;
import com.velravik.video.pad.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.PlatformServer;

/** The app without an account, with the cameras on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class LocalModeTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        // Only the second test logs in, with this account.
        PlatformServer.addAccount("lou@example.com", "lou-pw");
    }

    /** From the login screen into local mode, the tablet on Wi-Fi. */
    private static MainActivity local(IdentifyActivity login) {
        // Wi-Fi is turned on before the local entry is tapped, because local mode lists cameras on
        // the LAN.
        AppRun.onWifi();
        AppRun.click(login, R.id.tv_local_login);
        return AppRun.next(login, MainActivity.class);
    }

    /** Plays the LAN camera 1001000086 in local mode; its row. */
    private static int play(MainActivity m) {
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        AppRun.waitFor(() -> list.getAdapter().getCount() > 2);
        // The camera's id and LAN address must be shown together before its row is searched for.
        assertTrue(AppRun.texts(m).contains("1001000086\n192.168.1.86\n"));
        int row = 1;
        // The search starts at row 1 and relies on the assertion above that the camera is listed.
        while (!"1001000086".equals(((Device) list.getAdapter().getItem(row)).getDeviceId())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A status of show from the first video slot means playback has started.
        AppRun.waitFor(() -> live(m).getVideoStatus() == CmdState.show);
        return row;
    }

    private static LiveVideoFragment live(MainActivity m) {
        return (LiveVideoFragment) m.getFragmentManager().findFragmentById(R.id.layout_main_device_live_video_0);
    }

    @Test
    public void localListsLanCamerasPlaysOpensSettingsAndGoesBack() {
        MainActivity m = local(AppRun.start());
        int row = play(m);
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        assertEquals(m.getString(R.string.main_device_tyoe_local),
                ((TextView) m.findViewById(R.id.tv_main_device_title_type)).getText());

        // A long press on the row opens the "more" popup. Idling the main looper lets it show
        // before the popup is read.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(m.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_main_device_more_setting).performClick();
        DeviceSettingActivity s = AppRun.next(m, DeviceSettingActivity.class);
        assertFalse(s.isFinishing());
        // The settings screen must show the local camera's id.
        assertTrue(AppRun.texts(s).contains("1001000086"));

        AppRun.click(m, R.id.btn_back_to_home);
        // Going back to home leaves local mode: the login status is reset and the login screen
        // with its login button is shown.
        assertEquals("com.velravik.video.pad.NONE", App.getInstance().getLoginStatus());
        assertTrue(AppRun.next(m, IdentifyActivity.class).findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void recordingAfterLogoutGoesToTheLocalFolder() {
        // External storage is marked as mounted so that the recording can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity a = AppRun.login("lou@example.com", "lou-pw");
        AppRun.click(a, R.id.layout_account_info);
        ManagerActivity g = AppRun.next(a, ManagerActivity.class);
        AppRun.waitFor(() -> g.findViewById(R.id.account_logout) != null);
        AppRun.click(g, R.id.account_logout);
        // Logging out closes the manager screen and leads to the login screen, from which local
        // mode is entered.
        AppRun.waitFor(g::isFinishing);
        MainActivity m = local(AppRun.next(g, IdentifyActivity.class));
        play(m);
        live(m).getView().findViewById(R.id.layout_live_video_right_record_bg).performClick();
        File dir = FileUtils.getRecordDir("local");
        // Exactly one file must appear in the "local" record folder.
        AppRun.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1);
    }
}
