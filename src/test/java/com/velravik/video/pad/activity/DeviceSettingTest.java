/*
 * Tests for the settings screen reached from the device list's "more" menu, plus the helpers the
 * other setting tests import statically. open logs in and lands on DeviceSettingActivity. toast,
 * settle, confirm and checked each block through AppRun.waitFor until a toast, the end of a
 * progress dialog, a dialog button's effect or a camera answer appears. Tests change a value and
 * then check it after a fresh login or a tab switch, so it is read back from the platform or
 * camera rather than from the view.
 */
package com.velravik.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.fragment.MainDeviceFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/** Rename, alarm push, detection sensitivity, reboot/format/reset: from the list's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {

    @BeforeClass
    public static void hosts() throws Exception {
        // The three accounts are registered once before this class's tests.
        AppRun.hosts();
        PlatformServer.addAccount("set9@example.com", "set9pass", "1001000091");
        PlatformServer.addAccount("init9@example.com", "init9pass", "1001000092");
        PlatformServer.addAccount("push9@example.com", "push9pass", "1001000093");
    }

    /** Logs in, plays the account's first camera and opens its settings through "more". */
    public static DeviceSettingActivity open(String user, String password) {
        MainActivity m = AppRun.login(user, password);
        // The device list is looked for only after the main container holds MainDeviceFragment.
        AppRun.waitFor(() -> m.getFragmentManager().findFragmentById(R.id.layout_main_container)
                instanceof MainDeviceFragment);
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        // More than one child means row 0 plus at least one camera. Row 1, the first camera, is
        // then selected.
        AppRun.waitFor(() -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppRun.click(m, R.id.layout_main_device_bottom_more);
        // The "more" button shows a popup window, and its setting entry starts
        // DeviceSettingActivity, which next returns.
        Shadows.shadowOf(m.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_main_device_more_setting).performClick();
        return AppRun.next(m, DeviceSettingActivity.class);
    }

    /** Runs an action and waits for the toast with the string it should lead to. */
    public static void toast(DeviceSettingActivity s, int text, Runnable action) {
        // Clearing the toasts first keeps a toast from an earlier step from satisfying this wait.
        ShadowToast.reset();
        action.run();
        AppRun.waitFor(() -> ShadowToast.showedToast(s.getString(text)));
    }

    /** Waits until no request of the screen is pending (its progress dialog is gone). */
    public static void settle() {
        // Only a ProgressDialog still showing counts as pending; other dialogs, such as
        // confirmations, don't block the wait.
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    public static void confirm() {
        // This clicks the positive button of the most recent AlertDialog, so the dialog must
        // already be open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true; the call only lets AppRun.waitFor do its per-check work
        // once.
        AppRun.waitFor(() -> true);
    }

    /** Waits until the page checks one of these buttons from the camera's answer; its id. */
    public static int checked(DeviceSettingActivity s, int... ids) {
        // A one-element array lets the lambda store the id it finds across checks.
        int[] found = new int[1];
        AppRun.waitFor(() -> {
            for (int id : ids) {
                // If several ids are checked, the last one in argument order wins. For example,
                // with (normal, vertical) both checked, the result is vertical.
                found[0] = ((CompoundButton) s.findViewById(id)).isChecked() ? id : found[0];
            }
            // Resource ids are never 0, so 0 means nothing is checked yet and the wait goes on.
            return found[0] != 0;
        });
        return found[0];
    }

    @Test
    public void renameComesBackFromPlatform() {
        DeviceSettingActivity s = open("set9@example.com", "set9pass");
        AppRun.click(s, R.id.device_base_info_layout);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.like_name)).setText("Porch camera");
        confirm();
        TextView name = (TextView) s.findViewById(R.id.dev_name);
        AppRun.waitFor(() -> "Porch camera".contentEquals(name.getText()));

        // A second login reads the name from the platform, not from the first screen's view.
        DeviceSettingActivity again = open("set9@example.com", "set9pass");
        assertEquals("Porch camera", ((TextView) again.findViewById(R.id.dev_name)).getText().toString());
    }

    @Test
    public void alarmPushSwitchComesBackFromPlatform() throws Exception {
        DeviceSettingActivity s = open("set9@example.com", "set9pass");
        CompoundButton push = (CompoundButton) s.findViewById(R.id.msg_notify_switch);
        AppRun.waitFor(() -> push.isShown());
        AppRun.screenshot(s, "target/DeviceSettingActivity.png");
        // The first child of the switch's parent, its label, must end at or left of the switch.
        assertTrue(((ViewGroup) push.getParent()).getChildAt(0).getRight() <= push.getLeft()); // its label beside it
        boolean was = push.isChecked();
        push.performClick();
        // The test waits for the request to finish before logging in again, so the new state is
        // the one stored.
        settle();

        DeviceSettingActivity again = open("set9@example.com", "set9pass");
        CompoundButton pushAgain = (CompoundButton) again.findViewById(R.id.msg_notify_switch);
        AppRun.waitFor(() -> pushAgain.isShown());
        assertEquals(!was, pushAgain.isChecked());
    }

    @Test
    public void pushSwitchGoesBackWhenPlatformRefuses() {
        DeviceSettingActivity s = open("push9@example.com", "push9pass");
        CompoundButton push = (CompoundButton) s.findViewById(R.id.msg_notify_switch);
        AppRun.waitFor(() -> push.isShown());
        boolean was = push.isChecked();
        // A second account is registered with the same third argument before the click. The test
        // expects the platform to refuse the change and the switch to return to its old state.
        PlatformServer.addAccount("push9b@example.com", "push9pass", "1001000093");
        push.performClick();
        settle();
        assertEquals(was, push.isChecked());
    }

    @Test
    public void detectionSensitivityComesBackFromCamera() {
        DeviceSettingActivity s = open("set9@example.com", "set9pass");
        // This waits for the camera's sensitivity before changing it, so a late answer can't undo
        // the click.
        checked(s, R.id.btn_move_close, R.id.btn_move_lower, R.id.btn_move_middle, R.id.btn_move_higher);
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_move_higher));
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_sound_middle));

        AppRun.click(s, R.id.param_setting_layout);
        // Switching to the param tab and back reloads the secure tab from the camera.
        AppRun.click(s, R.id.secure_setting_layout);
        assertEquals(R.id.btn_move_higher, checked(s, R.id.btn_move_higher, R.id.btn_move_close));
        assertEquals(R.id.btn_sound_middle, checked(s, R.id.btn_sound_middle, R.id.btn_sound_close));
    }

    @Test
    public void backAfterTappingTheShownTabStepsBackOnePage() {
        DeviceSettingActivity s = open("set9@example.com", "set9pass");
        AppRun.click(s, R.id.param_setting_layout);
        AppRun.click(s, R.id.initialize_layout);
        // Tapping the param tab while it is already shown is the case under test. Back afterwards
        // must keep the activity open and show the tab's row list, which holds initialize_layout.
        AppRun.click(s, R.id.param_setting_layout);
        s.onBackPressed();
        settle();
        assertFalse(s.isFinishing());
        assertTrue(s.findViewById(R.id.initialize_layout).isShown());
    }

    @Test
    public void rebootFormatAndResetAreConfirmedFirst() throws Exception {
        DeviceSettingActivity s = open("init9@example.com", "init9pass");
        AppRun.click(s, R.id.param_setting_layout);
        checked(s, R.id.btn_page_normal, R.id.btn_page_180);
        // The flip is set to 180 first so that the factory reset below has a change to undo.
        toast(s, R.string.success_prompt, () -> AppRun.click(s, R.id.btn_page_180));
        AppRun.click(s, R.id.initialize_layout);

        ShadowToast.reset();
        AppRun.click(s, R.id.restore_factory_setting_layout);
        // Cancelling the reset must send nothing, so no toast may appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        toast(s, R.string.success_prompt, () -> {
            AppRun.click(s, R.id.format_sdcard_setting_layout);
            confirm();
        });
        toast(s, R.string.success_prompt, () -> {
            AppRun.click(s, R.id.restore_factory_setting_layout);
            confirm();
        });
        toast(s, R.string.success_prompt, () -> {
            AppRun.click(s, R.id.reboot_device_setting_layout);
            confirm();
        });

        AppRun.click(s, R.id.secure_setting_layout);
        AppRun.click(s, R.id.param_setting_layout);
        settle();
        // Right after the reboot the camera doesn't answer, so none of the flip buttons is
        // checked.
        for (int id : new int[] {R.id.btn_page_normal, R.id.btn_page_horizental, R.id.btn_page_vertical, R.id.btn_page_180}) {
            assertFalse(((CompoundButton) s.findViewById(id)).isChecked());
        }
        // The sleep gives the camera 3 s to come back. The reload must then show normal instead of
        // 180, which proves the reset took effect.
        Thread.sleep(3000);
        AppRun.click(s, R.id.secure_setting_layout);
        AppRun.click(s, R.id.param_setting_layout);
        assertEquals(R.id.btn_page_normal, checked(s, R.id.btn_page_normal, R.id.btn_page_180));
    }
}
