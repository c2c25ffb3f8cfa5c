// Stand-in for the native push client behind jni.DanaPush (Robolectric shadow of its natives):
// start/stop/heartbeat/status, and delivery of the alarm messages the platform stand-in records.
package stubs.shadows;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.jni.DanaPush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = DanaPush.class, isInAndroidSdk = false)
public class ShadowDanaPush {
    private static boolean started;
    private static long heartbeat;

    @Implementation
    protected static synchronized int nativeSetHbInterval(long interval) {
        if (interval <= 0) {
            return -1;
        }
        heartbeat = interval;
        return 0;
    }

    /** Registers with the policy server the domain lookup gave. */
    @Implementation
    protected static synchronized int nativeStart() {
        started = heartbeat > 0 && !"video-policy.vendor.example".equals(DanaDevSession.VIDEO_POLICY_SERVER);
        return started ? 0 : -1;
    }

    @Implementation
    protected static synchronized int nativeCheckStatus() {
        return started ? 0 : -1;
    }

    @Implementation
    protected static synchronized void nativeStop() {
        started = false;
    }

    @Implementation
    protected static synchronized int nativeSetAppInfo(int app, int api, String appDid) {
        return appDid == null || appDid.isEmpty() ? -1 : 0;
    }

    /** For the platform stand-in: hands an alarm message to the running client; false when none runs. */
    public static boolean deliver(DanaPush.PushMsg msg) {
        synchronized (ShadowDanaPush.class) {
            if (!started) {
                return false;
            }
        }
        ReflectionHelpers.callStaticMethod(DanaPush.class, "nativeReceiveMsg", ClassParameter.from(int.class, 0),
                ClassParameter.from(DanaPush.PushMsg.class, msg));
        return true;
    }
}
