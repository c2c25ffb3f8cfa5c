package com.velravik.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.constant.CmdState;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.fragment.LiveVideoFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A6: the app without an account, with the cameras on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class LocalModeTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
    }

    @Test
    public void localListsLanCamerasPlaysOpensSettingsAndGoesBack() {
        AppRun.onWifi();
        IdentifyActivity login = AppRun.start();
        AppRun.click(login, R.id.tv_local_login);
        MainActivity m = AppRun.next(login, MainActivity.class);
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        AppRun.waitFor(() -> list.getAdapter().getCount() > 2);
        assertTrue(AppRun.texts(m).contains("1001000086\n192.168.1.86\n"));
        int row = 1;
        while (!"1001000086".equals(((Device) list.getAdapter().getItem(row)).getDeviceId())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        LiveVideoFragment f = (LiveVideoFragment) m.getFragmentManager()
                .findFragmentById(R.id.layout_main_device_live_video_0);
        AppRun.waitFor(() -> f.getVideoStatus() == CmdState.show);
        assertEquals(m.getString(R.string.main_device_tyoe_local),
                ((TextView) m.findViewById(R.id.tv_main_device_title_type)).getText());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(m.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_main_device_more_setting).performClick();
        DeviceSettingActivity s = AppRun.next(m, DeviceSettingActivity.class);
        assertFalse(s.isFinishing());
        assertTrue(AppRun.texts(s).contains("1001000086"));

        AppRun.click(m, R.id.btn_back_to_home);
        assertEquals("com.velravik.video.pad.NONE", App.getInstance().getLoginStatus());
        assertTrue(AppRun.next(m, IdentifyActivity.class).findViewById(R.id.btn_login).isShown());
    }
}
