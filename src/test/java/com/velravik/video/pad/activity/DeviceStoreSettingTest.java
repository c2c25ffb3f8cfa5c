/*
 * Tests for the store tab: SD-card record plans and the cloud storage period. Every test opens the
 * tab through store. It waits for pending requests before and after entering the row, so each
 * later step starts with no progress dialog showing. plan turns the first SD-card plan row into
 * one string, which lets one assertion cover time span, weekday and switch.
 */
package com.velravik.video.pad.activity;

import static com.velravik.video.pad.activity.DeviceSettingTest.checked;
import static com.velravik.video.pad.activity.DeviceSettingTest.open;
import static com.velravik.video.pad.activity.DeviceSettingTest.settle;
import static com.velravik.video.pad.activity.DeviceSettingTest.toast;
import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PlatformServer;

/** SD-card record plans and cloud storage, through the store tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStoreSettingTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("store9@example.com", "store9pass", "1001000091");
    }

    private static DeviceSettingActivity store(int row) {
        DeviceSettingActivity s = open("store9@example.com", "store9pass");
        // Settling before the tab tap lets the screen's first requests finish.
        settle();
        AppRun.click(s, R.id.store_setting_layout);
        AppRun.click(s, row);
        settle();
        return s;
    }

    private static void pickTime(DeviceSettingActivity s, int row, int hour, int minute) {
        AppRun.click(s, row);
        // The row's tap opens a TimePickerDialog. Its positive button applies the time to the row.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String plan(DeviceSettingActivity s) {
        settle();
        ListView list = (ListView) s.findViewById(R.id.sdcard_plan_list);
        AppRun.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The result is time text, date text and switch state joined by spaces, for example
        // "22:00:00~23:30:00 Mon true".
        return ((TextView) row.findViewById(R.id.sdcard_plan_time_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.sdcard_plan_date_tv)).getText() + " "
                + ((CompoundButton) row.findViewById(R.id.btn_sdcard_plan_switch)).isChecked();
    }

    @Test
    public void sdCardPlanAddedSwitchedAndEdited() {
        DeviceSettingActivity s = store(R.id.sdcard_store_setting_layout);
        AppRun.click(s, R.id.sdcard_plan_manager_layout);
        // A start of 22:00 with an end of 08:00 puts the start after the end, so adding must give
        // prompt_start_time_error. An end of 23:30 then makes the plan valid.
        pickTime(s, R.id.sdplan_start_time_rl, 22, 0);
        pickTime(s, R.id.sdplan_end_time_rl, 8, 0);
        ListView week = (ListView) s.findViewById(R.id.sdplan_week_lv);
        // Row 0 of the week list is the day shown as "Mon".
        week.performItemClick(week.getChildAt(0), 0, 0);
        toast(s, R.string.prompt_start_time_error, () -> AppRun.click(s, R.id.btn_add_sdplan));
        pickTime(s, R.id.sdplan_end_time_rl, 23, 30);
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_add_sdplan));
        s.onBackPressed();
        assertEquals("22:00:00~23:30:00 Mon true", plan(s));

        ListView list = (ListView) s.findViewById(R.id.sdcard_plan_list);
        // Tapping the plan row opens it for editing, and adding again saves the change to that
        // plan.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        pickTime(s, R.id.sdplan_start_time_rl, 21, 0);
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_add_sdplan));
        settle();
        // The switch is read back from the list after the save, so the switch in row 0 is the
        // refreshed one.
        toast(s, R.string.success_prompt, () -> ((ListView) s.findViewById(R.id.sdcard_plan_list)).getChildAt(0)
                .findViewById(R.id.btn_sdcard_plan_switch).performClick());

        AppRun.click(s, R.id.secure_setting_layout);
        // The tab switches reload the plan list, which must now show the new start and the switch
        // off.
        AppRun.click(s, R.id.store_setting_layout);
        AppRun.click(s, R.id.sdcard_store_setting_layout);
        assertEquals("21:00:00~23:30:00 Mon false", plan(s));
    }

    @Test
    public void cloudStorageDaysComeBackFromPlatform() {
        DeviceSettingActivity s = store(R.id.cloud_store_setting_layout);
        // This waits for the current period before choosing 30 days.
        checked(s, R.id.btn_cloud_store_close, R.id.btn_cloud_store_30);
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_cloud_store_30));

        // Each store call logs in again, so the checked button comes from the platform.
        DeviceSettingActivity again = store(R.id.cloud_store_setting_layout);
        assertEquals(R.id.btn_cloud_store_30, checked(again, R.id.btn_cloud_store_close, R.id.btn_cloud_store_30));
        AppRun.click(again, R.id.btn_cloud_store_close);
        settle();

        DeviceSettingActivity off = store(R.id.cloud_store_setting_layout);
        assertEquals(R.id.btn_cloud_store_close, checked(off, R.id.btn_cloud_store_close, R.id.btn_cloud_store_30));
    }
}
