/*
 * Covers how push reaches the user. After startup the push token is kept. A pushed message raises
 * notification 1 only for a logged-in user. VelravikService starts DanaPush and starts it again on
 * its 30 s alarm after a broken connection. Stopping push returns while the policy server name is
 * unresolved. Notification 0 names the account while the main screen is in the background.
 * notification() reads the posted notification of a given id through the NotificationManager
 * shadow, and each test logs in with its own account from hosts().
 */
package com.velravik.video.pad.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.pushagent.api.PushManager;
import com.velravik.video.hd.pad.R;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.jni.DanaPush;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.MessageActivity;
import com.velravik.video.pad.fragment.message.MessageTest;
import com.velravik.video.sdk.service.VelravikService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.PlatformServer;
import stubs.shadows.ShadowForegroundService;

/** Push tokens, push messages and the status notification, from the start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs once for the class. The first two accounts own a camera each, used by the alarm
     * notification tests; the last two own none.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("mia@example.com", "mia-pw", "1001000124");
        PlatformServer.addAccount("moe@example.com", "moe-pw", "1001000125");
        PlatformServer.addAccount("max@example.com", "max-pw");
        PlatformServer.addAccount("mona@example.com", "mona-pw");
    }

    /**
     * Returns null when no notification with that id is posted, which the tests use to assert that
     * none is shown.
     */
    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void huaweiPushTokenIsObtainedAndKept() {
        AppRun.start();
        // The token arrives after start, so the test waits until it is non-empty. The same value
        // must be stored in PushReceiver's preference file under KEY_TOKEN.
        AppRun.waitFor(() -> !App.getInstance().getPushToken().isEmpty());
        String token = App.getInstance().getPushToken();
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences(PushReceiver.KEY_PUSH, 0)
                .getString(PushReceiver.KEY_TOKEN, ""));
    }

    @Test
    public void huaweiPushMessageIsIgnoredWhenNotLoggedIn() {
        // Delivered to a fresh login screen with nobody logged in. Once the main looper drains,
        // notification 1 must not exist.
        PushManager.deliverMessage(AppRun.start(), "{\"device_id\":\"1001000124\",\"msg_type\":1}".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, notification(1));
    }

    @Test
    public void huaweiPushMessageRaisesTheNewMessageNotification() {
        MainActivity main = AppRun.login("mia@example.com", "mia-pw");
        // The device_id in the payload becomes the content text, and msg_type 1 comes out as the
        // motion-detection alarm title.
        PushManager.deliverMessage(main, "{\"device_id\":\"1001000124\",\"msg_type\":1}".getBytes(StandardCharsets.UTF_8));
        AppRun.waitFor(() -> notification(1) != null);
        Notification n = notification(1);
        assertEquals("Alarm: Motion detection", shadowOf(n).getContentTitle().toString());
        assertEquals("1001000124", shadowOf(n).getContentText().toString());
        // A tap opens the messages of that device.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("1001000124", tap.getStringExtra("com.velravik.video.pad.DEVICE_ID"));
        assertEquals(MessageActivity.class.getName(), main.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    @Config(shadows = ShadowForegroundService.class)
    public void sdkPushDeliversAnAlarmOfTheCameraAndKeepsBeating() {
        MainActivity main = AppRun.login("moe@example.com", "moe-pw");
        Application app = RuntimeEnvironment.getApplication();
        // Login only records the service start. The test builds VelravikService from that intent
        // and runs create and startCommand itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VelravikService.class.getName(), start.getComponent().getClassName());
        VelravikService service = Robolectric.buildService(VelravikService.class, start).create().startCommand(0, 1).get();
        AppRun.waitFor(DanaPush::isStart);

        // The alarm is raised the same way as in MessageTest and must arrive as notification 1 for
        // this account's camera.
        MessageTest.motion("1001000125", "cam125pass");
        AppRun.waitFor(() -> notification(1) != null && "1001000125".equals(shadowOf(notification(1)).getContentText().toString()));

        // The service schedules a repeating 30000 ms alarm. Its saved operation intent is what the
        // service receives on each beat.
        ShadowAlarmManager.ScheduledAlarm beat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(30000, beat.getIntervalMs());
        // The push library reports a broken connection; the beat 30 s on starts the client again.
        ReflectionHelpers.callStaticMethod(DanaPush.class, "nativeReceiveMsg", ClassParameter.from(int.class, -1),
                ClassParameter.from(DanaPush.PushMsg.class, null));
        assertFalse(DanaPush.isStart());
        // The main looper advances by one interval, and then the beat's intent goes to
        // onStartCommand with a new start id, so DanaPush must start again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(beat.getIntervalMs()));
        service.onStartCommand(shadowOf(beat.operation).getSavedIntent(), 0, 2);
        AppRun.waitFor(DanaPush::isStart);
    }

    @Test
    @Config(shadows = ShadowForegroundService.class)
    public void pushWaitingForThePolicyServerLetsTheServiceStop() throws Exception {
        AppRun.login("mona@example.com", "mona-pw");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String policy = DanaDevSession.VIDEO_POLICY_SERVER;
        // The original name is restored in finally, so later tests see the value they expect even
        // if an assertion fails.
        DanaDevSession.VIDEO_POLICY_SERVER = "video-policy.vendor.example"; // not resolved yet
        try {
            ServiceController<VelravikService> service = Robolectric.buildService(VelravikService.class, start)
                    .create().startCommand(0, 1);
            // The 300 ms lets the service begin starting push before stop is tried.
            Thread.sleep(300);
            // What the service's onDestroy calls (on the main thread) when the user logs out.
            Thread stop = new Thread(DanaPush::stop);
            stop.start();
            stop.join(5000);
            assertFalse(stop.isAlive());
            service.destroy();
        } finally {
            DanaDevSession.VIDEO_POLICY_SERVER = policy;
        }
        // After the service is destroyed and another 300 ms pass, push must not be started.
        Thread.sleep(300);
        assertFalse(DanaPush.isStart());
    }

    @Test
    public void statusNotificationShowsWhileInBackground() {
        IdentifyActivity a = AppRun.start();
        AppRun.type(a, R.id.acc_name_et, "max@example.com");
        AppRun.type(a, R.id.acc_pwd_et, "max-pw");
        AppRun.click(a, R.id.btn_login);
        AppRun.waitFor(a::isFinishing);
        // The MainActivity that login started is built and set up from its intent, so the test
        // controls its lifecycle.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        MainActivity main = c.get();
        // The user goes to the home screen.
        c.pause().stop();
        // With the main screen stopped, notification 0 shows the account and the running text.
        // Starting and resuming again removes it.
        Notification n = notification(0);
        assertNotNull(n);
        assertEquals("max@example.com", shadowOf(n).getContentTitle().toString());
        assertEquals(main.getString(R.string.app_running), shadowOf(n).getContentText().toString());
        c.start().resume();
        assertEquals(null, notification(0));
    }
}
