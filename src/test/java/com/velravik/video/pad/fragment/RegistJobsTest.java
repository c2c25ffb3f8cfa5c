/*
 * Walks the account flows reached from the login screen. Each test starts a fresh IdentifyActivity
 * through AppRun.start(). The flows are registration with form checks and an emailed code, going
 * back from the code page and registering again, opening the user agreement, and resetting a
 * password with a code. Codes are read back with PlatformServer.lastCode for the address used.
 * next() fills the three registration fields and returns the resulting toast, so a test can assert
 * on the validation message. ShadowBackActivity is installed for the whole class.
 */
package com.velravik.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.RegistVelravikProtocalActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;
import stubs.shadows.ShadowBackActivity;

/** Register, user agreement, reset password: from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBackActivity.class)
public class RegistJobsTest {

    /**
     * Runs once for the class. resetPasswordWithCode changes this account's password from the old
     * value to the new one.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("cy@example.com", "oldpw1");
    }

    @Test
    public void registerChecksFormRefusesWrongCodeAndLogsIn() {
        IdentifyActivity a = AppRun.start();
        AppRun.click(a, R.id.btn_regist);
        // Invalid forms are checked in turn before a valid one is sent. A three-character password
        // gives the too-short prompt, differing passwords give the mismatch prompt, and
        // "bo@example" gives the name error.
        assertEquals(a.getString(R.string.prompt_acc_pwd_too_short), next(a, "bo@example.com", "ab1", "ab1"));
        assertEquals(a.getString(R.string.prompt_pwd_different), next(a, "bo@example.com", "abc123", "abc124"));
        assertEquals(a.getString(R.string.acc_name_error_prompt), next(a, "bo@example", "abc123", "abc123"));
        // The valid form moves on to the code page, recognised by its send button, and that page
        // must show the typed address.
        next(a, "bo@example.com", "abc123", "abc123");
        AppRun.waitFor(() -> a.findViewById(R.id.btn_send_vertify) != null);
        assertTrue(AppRun.texts(a).contains("bo@example.com"));

        // Prefixing "0" gives a string that differs from the sent code, so the wrong-code toast
        // must appear.
        AppRun.type(a, R.id.vertify, "0" + PlatformServer.lastCode("bo@example.com"));
        AppRun.click(a, R.id.btn_next);
        AppRun.waitFor(() -> "The verification code is wrong.".equals(ShadowToast.getTextOfLatestToast()));

        AppRun.type(a, R.id.vertify, PlatformServer.lastCode("bo@example.com"));
        AppRun.click(a, R.id.btn_next);
        // The correct code leads to the success page. Its login button finishes IdentifyActivity,
        // and AppRun.next then finds the MainActivity that was started.
        AppRun.waitFor(() -> a.findViewById(R.id.prompt_content) != null);
        assertTrue(AppRun.texts(a).contains(a.getString(R.string.prompt_regist_email_success)));
        AppRun.click(a, R.id.btn_login);
        AppRun.waitFor(a::isFinishing);
        AppRun.next(a, MainActivity.class);
    }

    @Test
    public void backFromCodePageThenRegisterAgain() {
        IdentifyActivity a = AppRun.start();
        AppRun.click(a, R.id.btn_regist);
        next(a, "dee@example.com", "abc123", "abc123");
        AppRun.waitFor(() -> a.findViewById(R.id.btn_send_vertify) != null);
        // After back, the test waits a full 2.5 s before checking that the code page is gone and
        // has not come back.
        a.onBackPressed();
        long end = System.currentTimeMillis() + 2500;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(a.findViewById(R.id.btn_send_vertify) == null);

        // The same address sent again must still reach the code page and accept the latest code
        // for it.
        next(a, "dee@example.com", "abc123", "abc123");
        AppRun.waitFor(() -> a.findViewById(R.id.btn_send_vertify) != null);
        AppRun.type(a, R.id.vertify, PlatformServer.lastCode("dee@example.com"));
        AppRun.click(a, R.id.btn_next);
        AppRun.waitFor(() -> a.findViewById(R.id.prompt_content) != null);
    }

    @Test
    public void agreementOpensFromRegistration() {
        IdentifyActivity a = AppRun.start();
        AppRun.click(a, R.id.btn_regist);
        // Clicking R.id.end on the registration form starts RegistVelravikProtocalActivity, whose
        // text must contain the agreement string.
        AppRun.click(a, R.id.end);
        RegistVelravikProtocalActivity p = AppRun.next(a, RegistVelravikProtocalActivity.class);
        assertTrue(AppRun.texts(p).contains(p.getString(R.string.regist_velravik_protocal_content)));
    }

    @Test
    public void resetPasswordWithCode() {
        IdentifyActivity a = AppRun.start();
        AppRun.click(a, R.id.btn_forget_pwd);
        AppRun.click(a, R.id.btn_reset_by_email);
        AppRun.type(a, R.id.number, "cy@example.com");
        AppRun.click(a, R.id.btn_ok);
        // The save button marks the second page, where the new password, its repeat and the
        // emailed code are entered together.
        AppRun.waitFor(() -> a.findViewById(R.id.btn_save) != null);
        AppRun.type(a, R.id.pwd_et, "newpw2");
        AppRun.type(a, R.id.repwd_et, "newpw2");
        AppRun.type(a, R.id.vertify, PlatformServer.lastCode("cy@example.com"));
        AppRun.click(a, R.id.btn_save);
        AppRun.waitFor(() -> a.findViewById(R.id.btn_login) != null);
        assertEquals(a.getString(R.string.find_success), ShadowToast.getTextOfLatestToast());

        // The old password must show the password error and leave the activity open; only the new
        // password finishes it.
        AppRun.type(a, R.id.acc_name_et, "cy@example.com");
        AppRun.type(a, R.id.acc_pwd_et, "oldpw1");
        AppRun.click(a, R.id.btn_login);
        AppRun.waitFor(() -> a.findViewById(R.id.acc_pwd_error_prompt).getVisibility() == View.VISIBLE);
        assertFalse(a.isFinishing());
        AppRun.type(a, R.id.acc_pwd_et, "newpw2");
        AppRun.click(a, R.id.btn_login);
        AppRun.waitFor(a::isFinishing);
    }

    /** Fills the registration form, presses next and returns the toast it showed. */
    private static String next(IdentifyActivity a, String name, String pwd, String repeat) {
        // The reset ensures the returned text is the toast from this press. If the press shows
        // none, the result is null.
        ShadowToast.reset();
        AppRun.type(a, R.id.acc_name_et, name);
        AppRun.type(a, R.id.acc_pwd_et, pwd);
        AppRun.type(a, R.id.acc_re_pwd_et, repeat);
        AppRun.click(a, R.id.btn_next);
        return ShadowToast.getTextOfLatestToast();
    }
}
