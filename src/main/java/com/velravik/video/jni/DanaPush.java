package com.velravik.video.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.utils.DanaLog;
import com.velravik.video.sdk.utils.TelephonyUtil;

/**
 * All push state is static, so every caller shares one service, one listener and one started flag.
 */
public class DanaPush {

    /**
     * Native return codes equal to this mean success; any other value counts as failure.
     */
    private static final int PUSH_CODE_SUCCESS = 0;
    // Listener.
    private static OnReceiveDanaPushMessageListener listener = null;

    // Status.
    private static boolean isStart = false;

    // Counts the stops, so that a start still waiting when the service stops gives up.
    private static int stopCount = 0;

    public static class PushMsg {
        // 设备ID
        public String deviceId;
        /* 消息ID */
        public String msgId;
        /* 消息类型 */
        public int type;
        /* 消息标题 */
        public String title;
        /* 消息内容 */
        public String body;
        /* 附件类型 */
        public String attType;
        /* 附件路径 */
        public String attPath;
        /* 报警源 */
        public int alarmLevel;
        /* 存储地址 */
        public int saveSite;
        /* 报警录像存放地址 */
        public String savePath;
        /* 报警录像开始时间 */
        public long startTime;
        /* 报警录像时长 */
        public long timeLen;
        /* 通道号 */
        public int channel;
        /* 产生时间 */
        public long occurrenceTime;
        /* 附件标志 */
        public int attFlag;

        /* 报警录像状态*/
        public int recordFlag;
    }

    public interface OnReceiveDanaPushMessageListener {

        /**
         * Callback for receiving Dana push message.
         */
        void onReceiveDanaPushMessage(PushMsg data);
    }

    /**
     * Set the heartbeat interval.
     *
     * @param hbInterval
     *            the interval of heartbeat.
     */

    public synchronized static void setHbInterval(long hbInterval) {
        DanaLog.d("push setHbInterval:" + hbInterval);
        nativeSetHbInterval(hbInterval);
    }

    /**
     * Start a back-end service to listening Dana push message.
     *
     * @param listener
     *            the callback for receiving Dana push message.
     * @param hbInterval
     *            the interval of heartbeat.
     */

    public synchronized static boolean start(OnReceiveDanaPushMessageListener listener, long hbInterval) {
        // Blocks the caller, polling every 100 ms, until the policy server differs from this value
        // and the device session is started. The wait lets go of the class lock, so the other push
        // calls go on meanwhile; a stop in that time ends it, and nothing is started.
        int stops = stopCount;
        while ("video-policy.vendor.example".equals(DanaDevSession.VIDEO_POLICY_SERVER)
                || DanaDevSession.getInitState() != DanaDevSession.State.started) {
            try {
                DanaPush.class.wait(100);
            } catch (InterruptedException e) {
                return false;
            }
            if (stops != stopCount) {
                return false;
            }
        }

        // The heartbeat interval is applied on every call, even when the service is already
        // running.
        setHbInterval(hbInterval);

        // Start.
        if (!isStart) {
            // Native start runs only while not started; a failed start leaves the flag false so
            // the next call tries again.
            int ret = nativeStart();
            DanaLog.d("push start:" + ret);
            isStart = (ret == PUSH_CODE_SUCCESS);
        }

        // The listener is stored only when the service is running; on failure it stays unset.
        if (isStart) {
            DanaPush.listener = listener;
        }

        return isStart;
    }

    /**
     * Check whether the push back-end service is started.
     *
     * @return true: started, false: idle.
     */

    public synchronized static boolean isStart() {
        return isStart;
    }

    /**
     * Check the back-end service status.
     *
     * @return true: normal, false: irregular.
     */

    public synchronized static boolean checkStatus() {
        // Returns false without calling native code when the service was never started.
        if (isStart) {
            int ret = nativeCheckStatus();
            DanaLog.d("push checkStatus:" + ret);
            return ret == PUSH_CODE_SUCCESS;
        }
        return false;
    }

    /**
     * 重新设置推送信息，应用类型，Api类型，appDid
     *
     * @param appType
     *            应用类型
     */

    public synchronized static boolean setAppInfo(int appType) {
        String appDid = null;

        Context context = Velravik.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Velravik", Context.MODE_PRIVATE);
            appDid = prefs.getString("app_did", null);
        }

        // Falls back to the telephony device ID when there is no context or the stored app_did is
        // missing or empty.
        if (TextUtils.isEmpty(appDid))
            appDid = TelephonyUtil.getDeviceId(context);

        int ret = nativeSetAppInfo(appType, Velravik.getApiType().getNum(), appDid);
        DanaLog.d("set App info:ret = " + ret + "; app type = " + appType + "; api type = "
                + Velravik.getApiType().getNum() + "; appDid = " + appDid);
        return ret == PUSH_CODE_SUCCESS;
    }

    /**
     * Stop the Dana push service.
     */
    public synchronized static void stop() {

        // The listener is cleared even if the service was never started.
        listener = null;
        stopCount++;

        // Stop.
        if (isStart) {
            nativeStop();
            DanaLog.d("push stop");
        }

        isStart = false;
    }

    /**
     * On a non-success code the whole service is stopped and the listener dropped, so messages
     * resume only after another start.
     */
    private static void nativeReceiveMsg(int code, PushMsg data) {
        if (PUSH_CODE_SUCCESS == code) {
            DanaLog.d("push ReceiveMsg---deviceid:" + data.deviceId);
            OnReceiveDanaPushMessageListener l = DanaPush.listener;
            if (l != null) {
                l.onReceiveDanaPushMessage(data);
            }
        } else
            DanaPush.stop();
    }

    private static native int nativeSetHbInterval(long interval);

    private static native int nativeStart();

    private static native int nativeCheckStatus();

    private static native void nativeStop();

    private static native int nativeSetAppInfo(int app, int api, String appDid);
}
