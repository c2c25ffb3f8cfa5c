/*
 * Exercises the account panel of the main screen and the account screen it opens: showing and
 * editing the nickname and photo, changing the password, logging out, and two ways the server ends
 * a session. Seven accounts, each with the name plus pw1 as password, are added once for the
 * class, and each test uses its own, apart from dee, who also gets a nickname and a red photo.
 * Tests that must bring the main screen back to the front build it through their own login helper,
 * which returns a Robolectric controller so pause, stop, restart, start and resume can be driven.
 * Colours are read at image centres and rounded by centre.
 */
package com.velravik.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.service.VelravikService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.PlatformServer;

/** Nickname and photo on the main screen; nickname, photo, password, log out, session end. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        for (String user : new String[]{"dee", "eve", "fay", "gus", "hal", "ivy", "jon"}) {
            PlatformServer.addAccount(user + "@example.com", user + "pw1");
        }
        // A 64 by 64 pure red image, encoded as JPEG, becomes dee's profile photo.
        BufferedImage red = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            red.setRGB(i % 64, i / 64, 0xFF0000);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(red, "jpg", jpeg);
        PlatformServer.setProfile("dee@example.com", "Dee", jpeg.toByteArray());
    }

    @Test
    public void mainScreenShowsNicknameAndPhoto() {
        MainActivity m = AppRun.login("dee@example.com", "deepw1");
        TextView nick = m.findViewById(R.id.tv_account_info_nikename);
        // JPEG coding shifts the red slightly, hence the rounding in centre.
        AppRun.waitFor(() -> "Dee".equals(nick.getText().toString())
                && centre(m.findViewById(R.id.iv_account_info_photo)) == Color.RED);
    }

    @Test
    public void editNicknameOfTheAccountLoggedIn() {
        TextView dee = account(AppRun.login("dee@example.com", "deepw1")).findViewById(R.id.account_nick_name_tv);
        // Once dee's account screen shows her nickname, eve logs in without a logout, and none of
        // dee's data may carry over.
        AppRun.waitFor(() -> "Dee".equals(dee.getText().toString()));
        // the app is closed without logging out, and an account with no nickname logs in
        MainActivity m = AppRun.login("eve@example.com", "evepw1");
        TextView main = m.findViewById(R.id.tv_account_info_nikename);
        AppRun.waitFor(() -> main.getText().length() == 0);
        ManagerActivity g = account(m);
        TextView nick = g.findViewById(R.id.account_nick_name_tv);
        // The user-info flag must be set first, so an empty nickname means fetched and empty, not
        // yet loaded.
        AppRun.waitFor(() -> GlobalPrefs.getPreferences(g).getGetUserInfo());
        assertEquals("", nick.getText().toString());
        AppRun.click(g, R.id.account_nick_name_tv);
        // The nickname dialog is the latest one; its positive button saves the new name.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nick_name_edit)).setText("Evie");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> "Evie".equals(nick.getText().toString()));
    }

    @Test
    public void changePhotoWithCamera() {
        ActivityController<MainActivity> main = login("fay@example.com", "faypw1");
        ManagerActivity g = account(main.get());
        AppRun.click(g, R.id.account_photo_img);
        AppRun.click(g, R.id.account_photo_take_btn);
        // The camera request is taken from the activities started for a result and answered with a
        // 320 by 240 blue bitmap in the data extra.
        Intent camera = shadowOf(g).getNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        shadowOf(g).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        AppRun.waitFor(() -> g.getString(R.string.success_prompt).equals(ShadowToast.getTextOfLatestToast()));

        // back on the main screen, which fetches the photo the stand-in now serves (not the local copy)
        new File(FileUtils.getUserHeadPortraitPath("fay@example.com")).delete();
        g.onBackPressed();
        // A full stop and restart of the main screen makes it load the photo again.
        main.pause().stop().restart().start().resume();
        AppRun.waitFor(() -> centre(main.get().findViewById(R.id.iv_account_info_photo)) == Color.BLUE);
    }

    @Test
    public void changePasswordChecksOldOne() {
        ManagerActivity g = account(AppRun.login("gus@example.com", "guspw1"));
        AppRun.click(g, R.id.account_modify_pwd_btn);
        AppRun.type(g, R.id.account_info_old_pwd_content_edit, "guspw0");
        AppRun.type(g, R.id.account_info_new_pwd_content_edit, "gus2pw");
        AppRun.type(g, R.id.account_info_confirm_new_pwd_content_edit, "gus2pw");
        AppRun.click(g, R.id.account_info_ok_btn);
        // Checked right after the click: the wrong old password is rejected with a toast.
        assertEquals(g.getString(R.string.account_old_pwd_error), ShadowToast.getTextOfLatestToast());
        AppRun.type(g, R.id.account_info_old_pwd_content_edit, "guspw1");
        AppRun.click(g, R.id.account_info_ok_btn);
        AppRun.waitFor(() -> g.getString(R.string.account_pwd_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        // Logging in with the new password shows that the change took effect.
        AppRun.login("gus@example.com", "gus2pw");
    }

    @Test
    public void logoutReturnsToLogin() {
        MainActivity m = AppRun.login("hal@example.com", "halpw1");
        assertFalse(m.findViewById(R.id.btn_back_to_home).isShown()); // only LAN and guest mode go back without logging out
        ManagerActivity g = account(m);
        AppRun.click(g, R.id.account_logout);
        // Logging out finishes the account screen and starts the launcher screen, whose login
        // button must show.
        AppRun.waitFor(g::isFinishing);
        IdentifyActivity a = AppRun.next(g, IdentifyActivity.class);
        assertEquals("com.velravik.video.pad.NONE", App.getInstance().getLoginStatus());
        assertTrue(a.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void expiredSessionLogsInAgainAndRestartsHeartbeat() {
        ActivityController<MainActivity> main = login("ivy@example.com", "ivypw1");
        // The server expires the session; bringing the main screen back sends a request that meets
        // the expiry.
        PlatformServer.expireSession("ivy@example.com");
        main.pause().stop().restart().start().resume();
        App app = App.getInstance_2();
        // The wait needs both the heartbeat restart broadcast and the session back online.
        AppRun.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.velravik.video.pad.action.RESTART_HEARTBEATSERVICE".equals(i.getAction()))
                // a request sent with the old key may still come back expired and start another login
                && Session.getSession().getSessionState() == SessionState.ONLINE);
        assertEquals("com.velravik.video.pad.AUTHOR", app.getLoginStatus());
        Intent started = null;
        // Drains every started service intent and keeps the last one, which must be
        // VelravikService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started = i;
        }
        assertEquals(VelravikService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loginElsewhereShowsOfflineDialogAndReturnsToLogin() {
        ActivityController<MainActivity> main = login("jon@example.com", "jonpw1");
        // The server records a login from elsewhere, then the main screen comes back to the front.
        PlatformServer.loginElsewhere("jon@example.com");
        main.pause().stop().restart().start().resume();
        MainActivity m = main.get();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && m.getString(R.string.offline_prompt)
                .equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(m::isFinishing);
        assertEquals("com.velravik.video.pad.NONE", App.getInstance_2().getLoginStatus());
        // The started intent is resolved to its activity name and then built, to show that it
        // opens the login screen.
        Intent login = shadowOf(m).getNextStartedActivity();
        assertEquals(IdentifyActivity.class.getName(), m.getPackageManager().resolveActivity(login, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(IdentifyActivity.class, login).setup().get().findViewById(R.id.btn_login).isShown());
    }

    /** Opens the account screen from the main screen's account panel. */
    private static ManagerActivity account(MainActivity m) {
        // The account screen counts as ready once its logout item exists.
        AppRun.click(m, R.id.layout_account_info);
        ManagerActivity g = AppRun.next(m, ManagerActivity.class);
        AppRun.waitFor(() -> g.findViewById(R.id.account_logout) != null);
        return g;
    }

    private static ActivityController<MainActivity> login(String user, String password) {
        IdentifyActivity a = AppRun.start();
        AppRun.type(a, R.id.acc_name_et, user);
        AppRun.type(a, R.id.acc_pwd_et, password);
        AppRun.click(a, R.id.btn_login);
        // The launcher finishes once the login succeeds; its next started intent is used to build
        // the main screen.
        AppRun.waitFor(a::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup();
    }

    /** The colour in the middle of the image, rounded to pure red/green/blue. */
    private static int centre(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel above 200 becomes 255 and the rest 0; for example (250, 4, 2) reads as
        // Color.RED.
        return Color.rgb(Color.red(c) > 200 ? 255 : 0, Color.green(c) > 200 ? 255 : 0, Color.blue(c) > 200 ? 255 : 0);
    }
}
