/*
 * Sends single commands through Connection and VelravikPlayer and checks what reaches the handler:
 * echoed request ids and commands, a setting read back, the auth error code, LAN search hits, live
 * video events and push start-up. Every device command uses the shared handler, whose callbacks
 * store the result in ok. await() then polls for that result and clears it, so each command must
 * be awaited before the next one is sent.
 */
package com.velravik.video.sdk.device.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.jni.DanaPush;
import com.velravik.video.opengl.GlRenderer;
import com.velravik.video.opengl.MyGlSurfaceView;
import com.velravik.video.pad.AppRun;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.OsdTimeFormat;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetOsdInfoResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.player.VelravikPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the camera jobs rest on, through Connection and the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Last result from either callback; it is null while none is pending, and await() sets it back
     * to null after taking it.
     */
    private DeviceResult ok;
    /**
     * Code from the last onFailure; await() leaves it in place, so it only means something right
     * after a failure was awaited.
     */
    private int failure;
    private final DeviceResultHandler handler = new DeviceResultHandler() {
        @Override
        public void onSuccess(DeviceResult result) {
            ok = result;
        }

        @Override
        public void onFailure(DeviceResult result, int errorCode) {
            // Failures set ok as well, so await() also returns on a failure and the test can then
            // read the code.
            ok = result;
            failure = errorCode;
        }
    };

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
    }

    @Before
    public void started() {
        AppRun.start();
    }

    private DeviceResult await() {
        AppRun.waitFor(() -> ok != null);
        DeviceResult r = ok;
        ok = null;
        return r;
    }

    @Test
    public void settingSetOnACameraComesBack() {
        Connection c = new Connection("1001000003");
        OsdInfo osd = new OsdInfo();
        osd.setDateTimeX(33);
        osd.setTimeFormat(OsdTimeFormat._12_HOUR);
        // The set (request 1) is awaited before the get (request 5) is sent, so the read cannot
        // overtake the write; the get's result is then cast to GetOsdInfoResult.
        c.setOsdInfo(1, 1, osd, handler);
        await();
        c.getOsdInfo(5, 1, handler);
        GetOsdInfoResult back = (GetOsdInfoResult) await();
        // The result carries back the caller's request id 5 and the getOsdInfo command, together
        // with the X of 33 and the 12-hour format set before.
        assertEquals(5, back.getRequestId());
        assertEquals(DeviceCmd.getOsdInfo, back.getRequestCommand());
        assertEquals(33, back.getOsdInfo().getDateTimeX());
        assertEquals(OsdTimeFormat._12_HOUR, back.getOsdInfo().getTimeFormat());
    }

    @Test
    public void failureCodeReachesOnFailure() {
        Connection c = new Connection("1001000001");
        // With a wrong password, connect with request 3 must end in onFailure carrying
        // DanaDevSession.ERR_AUTH.
        c.setOnlineAccessAuth("admin", "not-the-password");
        c.connect(3, handler);
        DeviceResult r = await();
        assertEquals(3, r.getRequestId());
        assertEquals(DanaDevSession.ERR_AUTH, failure);
    }

    @Test
    public void lanSearchFindsTheLanCameras() {
        AppRun.onWifi();
        Connection.searchLanDevice(7, DeviceType.ALL, handler);
        List<String> ids = new ArrayList<>();
        // Only the presence of two ids is checked, so the order of the list and any further
        // devices found do not matter.
        for (LanDevice d : ((SearchLanDeviceResult) await()).getLanDeviceList()) {
            ids.add(d.getDeviceId());
        }
        assertTrue(ids.contains("1001000001"));
        assertTrue(ids.contains("1001000002"));
    }

    @Test
    public void liveStreamReachesThePlayersListener() {
        MyGlSurfaceView view = new MyGlSurfaceView(RuntimeEnvironment.getApplication());
        VelravikPlayer player = new VelravikPlayer(null, view);
        view.setRenderer(new GlRenderer(view, player));
        final List<String> events = new ArrayList<>();
        player.setOnPlayerStateChangeListener(new VelravikPlayer.OnPlayerStateChangeListener() {
            public void onVideoPlaying(int channel) {
                events.add("playing " + channel);
            }

            public void onVideoSizeChange(int channel, int width, int height) {
                events.add("size");
            }

            public void onVideoTimout() {
                events.add("timeout");
            }
        });
        Connection c = new Connection("1001000001");
        c.setOnlineAccessAuth("admin", "admin123");
        c.connect(0, handler);
        await();
        player.preStart(false, DeviceType.IPC);
        player.setChannels(1);
        // The awaited reply is only the command's own result; playback itself is checked through
        // the listener events below.
        c.startLiveVideo(0, 1, 45, player, handler);
        await();
        // Passes once onVideoPlaying has reported channel 1 and onVideoSizeChange has fired at
        // least once; a timeout event does not fail the test by itself.
        AppRun.waitFor(() -> events.contains("playing 1") && events.contains("size"));
        player.stop();
    }

    @Test
    public void pushStartsOnceTheDomainLookupHasSetThePolicyServer() {
        // Polls until the domain lookup has replaced the policy server host. Only then must
        // DanaPush.start, with a listener that drops every message, return true, and checkStatus
        // must report true before stop.
        AppRun.waitFor(() -> !"video-policy.vendor.example".equals(DanaDevSession.VIDEO_POLICY_SERVER));
        assertTrue(DanaPush.start(m -> { }, 30000));
        assertTrue(DanaPush.checkStatus());
        DanaPush.stop();
    }
}
