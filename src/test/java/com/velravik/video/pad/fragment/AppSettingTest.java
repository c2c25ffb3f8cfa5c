/*
 * Opens the settings tab of the account screen after a login and checks the update flow, the
 * version label, the about page, the feedback item and the hidden language item. One account is
 * added once for the class; the update test sets a newer client version on PlatformServer and
 * clears it in a finally block, so the other tests find no update.
 */
package com.velravik.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.ManagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.PlatformServer;

/** The settings tab, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("lea@example.com", "lea-pw");
    }

    /**
     * Each test logs in afresh and reaches settings through the account panel and the setting tab.
     */
    private static ManagerActivity settings() {
        com.velravik.video.pad.activity.MainActivity main = AppRun.login("lea@example.com", "lea-pw");
        AppRun.click(main, R.id.layout_account_info);
        ManagerActivity m = AppRun.next(main, ManagerActivity.class);
        AppRun.click(m, R.id.setting_tab);
        return m;
    }

    @Test
    public void newVersionIsDownloadedCheckedAndInstalled() throws Exception {
        PlatformServer.setClientVersion("9.9", 99);
        try {
            ManagerActivity m = settings();
            AppRun.click(m, R.id.app_update_set_item);
            AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog text names the version set above.
            assertEquals("Version 9.9 is available. Update now?", ((TextView) d.findViewById(R.id.update_detail)).getText().toString());
            d.findViewById(R.id.btn_update_now).performClick();
            // The install intent is looked for among the activities started through the
            // application.
            AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installed file is the download, whose content spells out the version name and
            // code set above.
            assertEquals("update 9.9 99", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
            NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
            AppRun.waitFor(() -> shadowOf(nm).getNotification(2) == null); // the download's progress, gone once it ended
        } finally {
            // Reset even when an assertion fails, so the version set here does not reach other
            // tests.
            PlatformServer.setClientVersion(null, 0);
        }
    }

    @Test
    public void versionIsShown() {
        ManagerActivity m = settings();
        // The settings tab shows the installed version as v 1.0.
        assertEquals("v 1.0", ((TextView) m.findViewById(R.id.app_update_version)).getText().toString());
    }

    @Test
    public void aboutPageShowsTheApp() {
        ManagerActivity m = settings();
        AppRun.click(m, R.id.about_velravik_set_item);
        TextView version = m.findViewById(R.id.about_velravik_version);
        // The about item shows its page within the same screen, with the same version text.
        assertTrue(version.isShown());
        assertEquals("v 1.0", version.getText().toString());
    }

    @Test
    public void feedbackIsNotThereYet() {
        ManagerActivity m = settings();
        AppRun.click(m, R.id.feedback_set_item);
        // The feedback item only shows a toast.
        assertEquals("Coming soon.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSwitchIsHidden() {
        ManagerActivity m = settings();
        // The language item is not shown, while its neighbour, the about item, is.
        assertFalse(m.findViewById(R.id.language_set_item).isShown());
        assertTrue(m.findViewById(R.id.about_velravik_set_item).isShown());
    }
}
