/*
 * Drives the launcher screen under Robolectric against accounts registered with PlatformServer: a
 * fresh start, a rejected password, a good login and a main screen recreated while it loads. One
 * account, owning one device, is added once for the class, so every test logs in to the same
 * state.
 */
package com.velravik.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velravik.video.hd.pad.R;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.fragment.DeviceListTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.PlatformServer;

/** Start and login, from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("amy@example.com", "secret1", "1001000001");
    }

    @Test
    public void startBringsUpSdkAndShowsLogin() {
        IdentifyActivity a = AppRun.start();
        // Starting the app alone must already bring the SDK session to its started state, before
        // any login.
        assertEquals(DanaDevSession.State.started, DanaDevSession.getInitState());
        assertNotEquals("video-policy.vendor.example", DanaDevSession.VIDEO_POLICY_SERVER);
        // The login button is checked only after a push token has arrived, so the start-up work
        // has finished first.
        AppRun.waitFor(() -> !App.getInstance().getPushToken().isEmpty());
        assertTrue(a.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void wrongPasswordIsShownAsTheCodeSays() {
        IdentifyActivity a = AppRun.start();
        AppRun.type(a, R.id.acc_name_et, "amy@example.com");
        AppRun.type(a, R.id.acc_pwd_et, "wrong-one");
        AppRun.click(a, R.id.btn_login);
        View prompt = a.findViewById(R.id.acc_pwd_error_prompt);
        AppRun.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        // A rejected password keeps the launcher screen open; only the error prompt under the
        // password field appears.
        assertFalse(a.isFinishing());
    }

    @Test
    public void loginOpensMainScreen() {
        MainActivity m = AppRun.login("amy@example.com", "secret1");
        assertEquals("com.velravik.video.pad.AUTHOR", App.getInstance().getLoginStatus());
        assertEquals("amy@example.com", com.velravik.video.sdk.platform.entity.Session.getSession().getUsername());
    }

    @Test
    public void mainScreenRecreatedWhileLoadingStillLoadsTheList() {
        IdentifyActivity a = AppRun.loggedIn("amy@example.com", "secret1");
        ActivityController<MainActivity> c;
        synchronized (PlatformServer.class) { // the lists are still on their way
            c = AppRun.started(a, MainActivity.class);
            c.recreate();
        }
        // The recreated screen must still show the device's row, and then drop its loading dialog,
        // which is found by its fragment tag.
        DeviceListTest.waitRow(DeviceListTest.deviceList(c.get()), "1001000001");
        AppRun.waitFor(() -> c.get().getFragmentManager().findFragmentByTag(MainActivity.class.getName() + "$LoadingDialog") == null);
    }
}
