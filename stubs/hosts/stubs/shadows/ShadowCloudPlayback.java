// Stand-in for the native cloud player behind jni.CloudPlayback (Robolectric shadow of its natives).
// It plays the cloud recording the platform stand-in hands out (file "<deviceId>_<channel>_<start s>",
// offset in seconds) from what that stand-in camera saw and heard at that time, over the tablet's network.
package stubs.shadows;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velravik.video.jni.CloudPlayback;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.Velravik;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays a cloud file named device_channel_seconds from the camera that DanaDevSession renders,
 * starting at (seconds + offset) × 1000 ms, with 40 ms of audio each tick and a 480x270 frame
 * every third tick. The host, bucket and type arguments go unused. Stop and uninit only clear
 * player, so the thread quits at its next tick. Any RuntimeException in the loop, such as a lost
 * network, clears player and calls nativeErrorCallBack.
 */
@Implements(value = CloudPlayback.class, isInAndroidSdk = false)
public class ShadowCloudPlayback {
    private static long handles;
    @RealObject
    private CloudPlayback real;
    private volatile Thread player;
    private volatile boolean paused;

    @Implementation
    protected boolean nativeInit(int cloudType, String accessId, String accessKey) {
        if (accessId == null || accessId.isEmpty() || accessKey == null || accessKey.isEmpty()) {
            return false;
        }
        synchronized (ShadowCloudPlayback.class) {
            ReflectionHelpers.setField(real, "session", ++handles);
        }
        return true;
    }

    @Implementation
    protected int nativePlayByRtsp(String host, String bucket, String file, long offset, int videoType,
            int audioType, DanaDevSession.AudioReceiver receiver) {
        return play(file, offset, null, receiver);
    }

    @Implementation
    protected int nativePlayByVideoRaw(String host, String bucket, String file, long offset, int videoType,
            int audioType, DanaDevSession.VideoRawReceiver videoReceiver, DanaDevSession.AudioReceiver audioReceiver) {
        return play(file, offset, videoReceiver, audioReceiver);
    }

    @Implementation
    protected void nativePause() {
        paused = true;
    }

    @Implementation
    protected void nativeResume() {
        paused = false;
    }

    @Implementation
    protected void nativeStop() {
        player = null;
    }

    @Implementation
    protected int nativeUninit() {
        player = null;
        ReflectionHelpers.setField(real, "session", 0L);
        return 0;
    }

    private static boolean online() {
        NetworkInfo n = ((ConnectivityManager) Velravik.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return n != null && n.isConnected();
    }

    private int play(String file, long offset, final DanaDevSession.VideoRawReceiver video,
            final DanaDevSession.AudioReceiver audio) {
        final String[] f = file.split("_");
        if (f.length != 3 || !f[1].matches("\\d+") || !f[2].matches("\\d+")
                || DanaDevSession.renderAudio(f[0], Integer.parseInt(f[1]), 0) == null) {
            return -1;
        }
        final int ch = Integer.parseInt(f[1]);
        final long from = (Long.parseLong(f[2]) + offset) * 1000;
        paused = false;
        Thread t = new Thread() {
            @Override
            public void run() {
                long played = 0;
                for (int tick = 0; player == this; tick++) {
                    try {
                        if (!paused) {
                            if (!online()) {
                                throw new IllegalStateException("stream broken");
                            }
                            audio.onReceiveAudio(DanaDevSession.renderAudio(f[0], ch, from + played));
                            if (video != null && tick % 3 == 0) {
                                video.onReceiveVideoRaw(ch, DanaDevSession.renderVideo(f[0], ch, from + played, 480, 270),
                                        480, 270, from + played);
                            }
                            played += 40;
                        }
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        player = null;
                        ReflectionHelpers.callInstanceMethod(real, "nativeErrorCallBack");
                    }
                }
            }
        };
        t.setDaemon(true);
        player = t;
        t.start();
        return 0;
    }
}
