/*
 * Logs in before every test (request 4), then checks Session and its requests: the resolved hosts,
 * the stored session, paging and the session key, failure codes and the broadcast sent on an
 * expired session. The shared handler turns each outcome into reply: the PlatformResult on
 * success, a "requestId command code" string on a command failure and the HttpException otherwise.
 * One assert can therefore tell the three outcomes apart.
 */
package com.velravik.video.sdk.platform.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.pad.AppRun;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.request.UserDeviceListRequest;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PlatformServer;

/** The rules the platform jobs rest on: domain lookup, session key and paging, failure codes, session errors. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Object reply;
    private final PlatformResultHandler handler = new PlatformResultHandler() {
        @Override
        public void onSuccess(PlatformResult result) {
            reply = result;
        }

        @Override
        public void onCommandExecFailure(PlatformResult result, int code) {
            reply = result.getRequestId() + " " + result.getRequestCommand() + " " + code;
        }

        @Override
        public void onOtherFailure(PlatformResult result, HttpException e) {
            reply = e;
        }
    };

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("sid@example.com", "sidpass", "1001000003");
    }

    @Before
    public void loggedIn() {
        AppRun.start();
        Session.login(4, "sid@example.com", "sidpass", AppType.ANDROID_HD, "token", "", handler);
        await();
    }

    /**
     * Clears reply before waiting, so only a callback that arrives after this call counts; a
     * request is sent first and then awaited.
     */
    private Object await() {
        reply = null;
        AppRun.waitFor(() -> reply != null);
        return reply;
    }

    @Test
    public void domainLookupPointsTheClientsAtTheResolvedHosts() {
        // After the login, the platform address is an http URL on the loopback interface and the
        // policy server host has been replaced, both by the domain lookup.
        assertTrue(Session.SERVER.startsWith("http://127.0.0.1:"));
        assertNotEquals("video-policy.vendor.example", DanaDevSession.VIDEO_POLICY_SERVER);
    }

    @Test
    public void loginStoresTheSessionForTheNextStart() {
        // Dropping the in-memory session makes getSession build it again, and the account name
        // must survive that; the password is read straight from the Velravik_Session preferences
        // file.
        Session.session = null;
        assertEquals("sid@example.com", Session.getSession().getUsername());
        assertEquals("sidpass", RuntimeEnvironment.getApplication()
                .getSharedPreferences("Velravik_Session", Context.MODE_PRIVATE).getString("password", null));
    }

    @Test
    public void requestCarriesPagingAndTheSessionKeyTheServerAccepts() {
        // The request keeps page 2 and size 30 as given. Its session_key begins with the user name
        // and a space and ends with a space and Velravik.getApiType().getNum(); the part in
        // between is not checked.
        UserDeviceListRequest request = new UserDeviceListRequest(9, GetType.MINE, 2, 30);
        assertEquals(2, request.page);
        assertEquals(30, request.page_size);
        assertTrue(request.session_key.startsWith("sid@example.com "));
        assertTrue(request.session_key.endsWith(" " + Velravik.getApiType().getNum()));
        // Page 1 with a page size of 65535 asks for the whole list; the first device must be
        // 1001000003, the camera seeded for this account in hosts().
        Session.getSession().getDeviceList(9, GetType.MINE, 1, 65535, handler);
        GetDeviceListResult result = (GetDeviceListResult) await();
        assertEquals(9, result.getRequestId());
        assertEquals("1001000003", result.getDeviceList().get(0).getDeviceId());
    }

    @Test
    public void nonZeroCodeReachesCommandExecFailureWithThatCode() {
        Session.login(7, "sid@example.com", "wrong", AppType.ANDROID_HD, "token", "", handler);
        // A wrong password goes to onCommandExecFailure, so the reply is the string "7 " +
        // PlatformCmd.login + " 1004".
        assertEquals("7 " + PlatformCmd.login + " 1004", await());
    }

    @Test
    public void expiredSessionIsBroadcast() {
        PlatformServer.expireSession("sid@example.com");
        Session.getSession().getDeviceList(1, GetType.MINE, 1, 65535, handler);
        // Once the session has been expired, the next device-list call must not come back as a
        // success.
        assertFalse(await() instanceof PlatformResult);
        Intent sent = null;
        // Keeps the last broadcast that has the session-error action; if none was sent, sent stays
        // null and the assert below throws a NullPointerException.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.velravik.video.sdk.action.ACTION_SESSION_ERROR".equals(i.getAction())) {
                sent = i;
            }
        }
        assertEquals(SessionState.EXPIRE, sent.getSerializableExtra("com.velravik.video.sdk.extra.EXTRA_SESSION_STATE"));
    }
}
