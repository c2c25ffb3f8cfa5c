/*
 * Every instance command goes through send. Under the object lock, open reuses the current
 * DanaDevSession or creates and opens a new one. The command is then invoked by name outside the
 * lock, result() turns the raw output into a typed DeviceResult, and deliver posts it to the
 * handler. Library calls run on the caller's thread; only the handler callback moves to the main
 * thread. Successfully opened connections join the static CONNECTIONS set so destroyAll can stop
 * recording and close them all. liveVideo tracks whether live video started and gates startRecord.
 */
package com.velravik.video.sdk.device.entity;

import android.os.Handler;
import android.os.Looper;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.DhcpType;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.constant.PowerFrequency;
import com.velravik.video.sdk.device.constant.RecordAction;
import com.velravik.video.sdk.device.constant.RecordListGetType;
import com.velravik.video.sdk.device.constant.RecordType;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetAlarmInfoResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.device.result.GetNetInfoResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.device.result.GetOsdInfoResult;
import com.velravik.video.sdk.device.result.GetPowerFrequencyResult;
import com.velravik.video.sdk.device.result.GetRecordListResult;
import com.velravik.video.sdk.device.result.GetRecordPlanResult;
import com.velravik.video.sdk.device.result.GetTimeInfoResult;
import com.velravik.video.sdk.device.result.GetWifiInfoResult;
import com.velravik.video.sdk.device.result.GetWifiListResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.player.VelravikPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The session with one camera, through the platform or (from LAN search) on the LAN. It opens on
 * the first command; results reach the handler on the main thread.
 */
public class Connection {
    /**
     * Guarded by its own monitor. Connection does not override equals here, so membership is by
     * identity and a reopened connection is not added twice. Entries leave only through
     * destroyAll.
     */
    private static final Set<Connection> CONNECTIONS = new HashSet<Connection>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String deviceId;
    /**
     * Null for connections made with the public constructor; set only through the package-private
     * one.
     */
    private final String ip;
    /**
     * Credentials are read only when open creates a session, so changing them does not affect a
     * session that is already open.
     */
    private String username;
    private String password;
    /**
     * Replaced by open when null or no longer open; sendTalkBackData reads it without the lock.
     */
    private DanaDevSession session;
    private OnConnectionErrorListener errorListener;
    /**
     * True only after startLiveVideo's call returned 0; cleared by stopLiveVideo, the session
     * error callback and destroyAll.
     */
    private boolean liveVideo;

    public interface LiveAudioReceiver extends DanaDevSession.AudioReceiver {
        void onReceiveAudio(byte[] audio);
    }

    public interface OnConnectionErrorListener {
        void onConnectionError();
    }

    public Connection(String deviceId) {
        this(deviceId, null);
    }

    Connection(String deviceId, String ip) {
        this.deviceId = deviceId;
        this.ip = ip;
    }

    /**
     * Takes effect the next time a session is created.
     */
    public void setOnlineAccessAuth(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setOnConnectionErrorListener(OnConnectionErrorListener listener) {
        errorListener = listener;
    }

    /**
     * The search runs synchronously here. Each row becomes a LanDevice, and DeviceType.ALL keeps
     * every one. The result always goes to onSuccess, even when the list is empty.
     */
    public static void searchLanDevice(int requestId, DeviceType type, DeviceResultHandler handler) {
        ArrayList<LanDevice> list = new ArrayList<LanDevice>();
        for (String[] row : DanaDevSession.searchLan()) {
            LanDevice device = new LanDevice(row);
            if (type == DeviceType.ALL || type == device.getDeviceType()) {
                list.add(device);
            }
        }
        deliver(handler, new SearchLanDeviceResult(requestId, list), 0);
    }

    /** Sends Wi-Fi and IP settings to the camera whose hotspot the tablet is on. */
    public static void apModeSetNetworkBroadcast(int requestId, int channel, WifiInfo wifiInfo, NetInfo netInfo,
            DeviceResultHandler handler) {
        // Address fields are sent only for a non-null MANUAL netInfo; otherwise all five are null.
        // wifiInfo must not be null.
        boolean manual = netInfo != null && netInfo.getIpType() == DhcpType.MANUAL;
        int err = DanaDevSession.apModeSetNetwork(channel, wifiInfo.getSsid(), wifiInfo.getAuthKey(),
                String.valueOf(wifiInfo.getEncType()), manual ? netInfo.getIp() : null,
                manual ? netInfo.getNetmask() : null, manual ? netInfo.getGateway() : null,
                manual ? netInfo.getDns1() : null, manual ? netInfo.getDns2() : null);
        // The library's return code picks onSuccess for 0 and onFailure otherwise.
        deliver(handler, new DeviceResult(requestId, DeviceCmd.apModeSetNetworkBroadcast), err);
    }

    public static void destroyAll() {
        List<Connection> all;
        synchronized (CONNECTIONS) {
            // Copying and clearing under the set lock, then closing outside it, means this method
            // never holds both the set's monitor and a connection's lock at once.
            all = new ArrayList<Connection>(CONNECTIONS);
            CONNECTIONS.clear();
        }
        for (Connection connection : all) {
            // Recording stops before the session closes. Afterwards session is null, so the next
            // command opens a fresh one.
            connection.stopRecord();
            synchronized (connection) {
                if (connection.session != null) {
                    connection.session.close();
                }
                connection.session = null;
                connection.liveVideo = false;
            }
        }
    }

    public void connect(int requestId, DeviceResultHandler handler) {
        // send opens the session before the connect command itself runs.
        send(requestId, DeviceCmd.connect, 0, null, handler);
    }

    public void setChannel(int requestId, int[] channels, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setChannel, 0, channels, handler);
    }

    public void startLiveVideo(int requestId, int channel, int videoQuality, final VelravikPlayer player,
            DeviceResultHandler handler) {
        // False if either opening or the call failed, which keeps startRecord refusing.
        liveVideo = send(requestId, DeviceCmd.startLiveVideo, channel, new Object[] {videoQuality, player}, handler) == 0;
    }

    public void stopLiveVideo(int requestId, int channel, DeviceResultHandler handler) {
        // Cleared before the call, so recording is refused even if stopping fails.
        liveVideo = false;
        send(requestId, DeviceCmd.stopLiveVideo, channel, null, handler);
    }

    public void startLiveAudio(int requestId, int channel, final LiveAudioReceiver receiver, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.startLiveAudio, channel, receiver, handler);
    }

    public void stopLiveAudio(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.stopLiveAudio, channel, null, handler);
    }

    public void startTalkBack(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.startTalkBack, channel, null, handler);
    }

    public void stopTalkBack(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.stopTalkBack, channel, null, handler);
    }

    public void sendTalkBackData(int channel, byte[] data) {
        DanaDevSession s = session;
        if (s != null) {
            // There is no open attempt and no result: data is dropped while no session exists. The
            // field is read once so it cannot turn null between the check and the call.
            s.call("talk", channel, data, new Object[1]);
        }
    }

    /** The camera library records the live stream to the file; false without live video or while it records. */
    public synchronized boolean startRecord(String path) {
        // Short-circuits, so the library is not called without live video or a session. The
        // channel is always 0, and a return of 0 counts as success.
        return liveVideo && session != null && session.call("startRecord", 0, path, new Object[1]) == 0;
    }

    public synchronized void stopRecord() {
        if (session != null) {
            // Called even when nothing is recording; its return code is ignored.
            session.call("stopRecord", 0, null, new Object[1]);
        }
    }

    public void setVideoQuality(int requestId, int channel, int videoQuality, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setVideoQuality, channel, videoQuality, handler);
    }

    public void ptzCtrl(int requestId, int channel, PTZ ptz, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.ptzCtrl, channel, ptz, handler);
    }

    public void getDeviceDetail(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getDeviceDetails, channel, null, handler);
    }

    public void getOrientation(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getOrientation, channel, null, handler);
    }

    public void setOrientation(int requestId, int channel, Orientation orientation, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setOrientation, channel, orientation, handler);
    }

    public void getPowerFrequency(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getPowerFrequency, channel, null, handler);
    }

    public void setPowerFrequency(int requestId, int channel, PowerFrequency frequency, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setPowerFrequency, channel, frequency, handler);
    }

    public void getNetInfo(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getNetInfo, channel, null, handler);
    }

    public void setNetInfo(int requestId, int channel, NetInfo netInfo, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setNetInfo, channel, netInfo, handler);
    }

    public void getWifiInfo(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getWifiInfo, channel, null, handler);
    }

    public void setWifiInfo(int requestId, int channel, WifiInfo wifiInfo, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setWifiInfo, channel, wifiInfo, handler);
    }

    public void getWifiList(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getWifiList, channel, null, handler);
    }

    public void getAlarmInfo(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getAlarmInfo, channel, null, handler);
    }

    public void setAlarmInfo(int requestId, int channel, AlarmInfo alarmInfo, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setAlarmInfo, channel, alarmInfo, handler);
    }

    public void getOsdInfo(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getOsdInfo, channel, null, handler);
    }

    public void setOsdInfo(int requestId, int channel, OsdInfo osdInfo, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setOsdInfo, channel, osdInfo, handler);
    }

    public void getTimeInfo(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getTimeInfo, channel, null, handler);
    }

    public void setTimeInfo(int requestId, int channel, TimeInfo timeInfo, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setTimeInfo, channel, timeInfo, handler);
    }

    public void getRecordPlan(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.getRecordPlan, channel, null, handler);
    }

    public void setRecordPlan(int requestId, int channel, RecordPlan recordPlan, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.setRecordPlan, channel, recordPlan, handler);
    }

    public void reboot(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.reboot, channel, null, handler);
    }

    public void factoryReset(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.factoryReset, channel, null, handler);
    }

    public void formatSdcard(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.formatSdcard, channel, null, handler);
    }

    /** SD-card recordings starting at or after fromTime (ms), at most count. */
    public void getRecordList(int requestId, int channel, long fromTime, RecordListGetType type, int count,
            DeviceResultHandler handler) {
        // fromTime and count reach the library as one long[], with count widened to long.
        send(requestId, DeviceCmd.getRecordList, channel, new long[] {fromTime, count}, handler);
    }

    public void recordPlayByVideoRaw(int requestId, int channel, long startTime, VelravikPlayer player,
            LiveAudioReceiver receiver, DeviceResultHandler handler) {
        // startTime is boxed into the Object[] together with the player and receiver.
        send(requestId, DeviceCmd.recordPlayByVideoRaw, channel, new Object[] {startTime, player, receiver}, handler);
    }

    public void recordAction(int requestId, int channel, RecordAction action, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.recordAction, channel, action, handler);
    }

    public void recordStop(int requestId, int channel, DeviceResultHandler handler) {
        send(requestId, DeviceCmd.recordStop, channel, null, handler);
    }

    /**
     * Returns the error code as well as delivering it, which startLiveVideo relies on.
     */
    private int send(int requestId, DeviceCmd cmd, int channel, Object arg, DeviceResultHandler handler) {
        Object[] out = new Object[1];
        DanaDevSession s;
        int err;
        // Opening is serialised on this object so two threads cannot both create a session; the
        // call itself runs outside the lock.
        synchronized (this) {
            err = open();
            s = session;
        }
        // If opening failed, the command is skipped, out[0] stays null, and the handler gets
        // onFailure with open's code.
        if (err == 0) {
            // The command is named by its enum constant; for example, DeviceCmd.getWifiList sends
            // "getWifiList".
            err = s.call(cmd.name(), channel, arg, out);
        }
        deliver(handler, result(requestId, cmd, out[0]), err);
        return err;
    }

    private synchronized int open() {
        // An existing open session is reused; otherwise a new one replaces the field.
        if (session != null && session.isOpen()) {
            return 0;
        }
        session = new DanaDevSession(deviceId, ip, username, password);
        // This code does not post the Runnable through MAIN, so the error listener runs on
        // whichever thread the library calls it from.
        int err = session.open(new Runnable() {
            @Override
            public void run() {
                liveVideo = false;
                // Read once so a concurrent listener change cannot null it between the check and
                // the call.
                OnConnectionErrorListener listener = errorListener;
                if (listener != null) {
                    listener.onConnectionError();
                }
            }
        });
        // Only connections that opened successfully are tracked.
        if (err == 0) {
            synchronized (CONNECTIONS) {
                CONNECTIONS.add(this);
            }
        }
        return err;
    }

    @SuppressWarnings("unchecked")
    private static DeviceResult result(int requestId, DeviceCmd cmd, Object out) {
        // Commands with a payload get a typed result, and all others fall through to a plain
        // DeviceResult. A payload of the wrong type throws ClassCastException here.
        switch (cmd) {
            case getOrientation:
                return new GetOrientaionResult(requestId, (Orientation) out);
            case getPowerFrequency:
                return new GetPowerFrequencyResult(requestId, (PowerFrequency) out);
            case getNetInfo:
                return new GetNetInfoResult(requestId, (NetInfo) out);
            case getWifiInfo:
                return new GetWifiInfoResult(requestId, (WifiInfo) out);
            case getAlarmInfo:
                return new GetAlarmInfoResult(requestId, (AlarmInfo) out);
            case getOsdInfo:
                return new GetOsdInfoResult(requestId, (OsdInfo) out);
            case getTimeInfo:
                return new GetTimeInfoResult(requestId, (TimeInfo) out);
            case getRecordPlan:
                return new GetRecordPlanResult(requestId, (List<RecordPlan>) out);
            case getDeviceDetails:
                long[] sd = (long[]) out;
                // A null payload, as after a failed open, gives null DeviceDetails.
                return new GetDeviceDetailsResult(requestId, sd == null ? null : new DeviceDetails(sd[0], sd[1]));
            case getWifiList:
                ArrayList<WifiInfo> wifiList = new ArrayList<WifiInfo>();
                // Each row holds ssid, signal and encryption name. Example: {"Home", "-45",
                // "WPA2"} gives ssid Home, signal -45 and WPA2; the text "null" gives no type. A
                // non-numeric signal or an unknown name throws.
                for (String[] row : out == null ? new ArrayList<String[]>() : (List<String[]>) out) {
                    WifiInfo wifi = new WifiInfo();
                    wifi.setSsid(row[0]);
                    wifi.setSignalIntensity(Integer.parseInt(row[1]));
                    wifi.setEncType("null".equals(row[2]) ? null : WifiEnctype.valueOf(row[2]));
                    wifiList.add(wifi);
                }
                return new GetWifiListResult(requestId, wifiList);
            case getRecordList:
                ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();
                for (long[] r : out == null ? new ArrayList<long[]>() : (List<long[]>) out) {
                    // A flag of 1 in r[2] gives ALARM; any other value gives PLAN.
                    records.add(new RecordInfo(r[0], r[1], r[2] == 1 ? RecordType.ALARM : RecordType.PLAN));
                }
                return new GetRecordListResult(requestId, records);
            default:
                return new DeviceResult(requestId, cmd);
        }
    }

    private static void deliver(final DeviceResultHandler handler, final DeviceResult result, final int err) {
        // Without a handler the command still ran, but its result is dropped.
        if (handler != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (err == 0) {
                        handler.onSuccess(result);
                    } else {
                        // The failure gets the same result object, whose payload may be null.
                        handler.onFailure(result, err);
                    }
                }
            });
        }
    }
}
