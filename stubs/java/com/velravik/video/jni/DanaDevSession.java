// Stand-in for the native camera library (the binding the SDK's Connection, AirLink and SoundLink
// use) and for the cameras behind it: the cameras of stubs/cameras.txt (path: system property
// velravik.cameras) live here in memory, answer LAN search on Wi-Fi, stream plain RGB frames and 8 kHz PCM;
// a session records its live feeds as a frame dump (no codec here, so not MP4).
package com.velravik.video.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.DhcpType;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.OsdDateFormat;
import com.velravik.video.sdk.device.constant.PowerFrequency;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.AlarmInfo;
import com.velravik.video.sdk.device.entity.NetInfo;
import com.velravik.video.sdk.device.entity.OsdInfo;
import com.velravik.video.sdk.device.entity.RecordPlan;
import com.velravik.video.sdk.device.entity.TimeInfo;
import com.velravik.video.sdk.device.entity.WifiInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Simulates cameras read once from the list file into static state, each '|'-separated row giving
 * the id, type, channel count, online flag, ip, password, SD size and the days of plan records. A
 * session opens only after init, when its camera is up, reachable through the platform or at its
 * ip, and the password matches. An open session joins SESSIONS so that drop can close it and run
 * onError on a new thread. call runs each command under the camera's lock, and names the switch
 * does not handle go to put, which keeps per-channel settings. Feed threads stream the live and
 * playback data.
 */
public class DanaDevSession {
    public static String VIDEO_POLICY_SERVER = "video-policy.vendor.example";

    public static final int ERR_OFFLINE = 1001;
    public static final int ERR_AUTH = 1002;
    public static final int ERR_PARAM = 1003;
    public static final int ERR_NO_SDCARD = 1004;
    public static final int ERR_NO_RECORD = 1005;

    /** Alarms the cameras raise, "deviceId,channel,startMs,lengthMs"; the platform stand-in takes them. */
    public static final BlockingQueue<String> ALARMS = new LinkedBlockingQueue<String>();

    public enum State {
        idle, started
    }

    public interface AudioReceiver {
        void onReceiveAudio(byte[] audio);
    }

    public interface VideoRawReceiver {
        void onReceiveVideoRaw(int channel, byte[] frame, int width, int height, long pts);
    }

    private static final Map<String, Camera> CAMERAS = new LinkedHashMap<String, Camera>();
    private static final List<DanaDevSession> SESSIONS = new CopyOnWriteArrayList<DanaDevSession>();
    private static final int BITS_PER_S = 100; // SoundLink: 10 ms a bit, 1200 Hz = 0, 2400 Hz = 1
    private static State state = State.idle;
    private static boolean debug;

    public static synchronized void init() {
        camera(null);
        state = State.started;
    }

    public static synchronized void uninit() {
        for (DanaDevSession s : SESSIONS) {
            s.close();
        }
        state = State.idle;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static State getInitState() {
        return state;
    }

    /** For the platform stand-in: whether the camera is on the Internet now. */
    public static boolean isOnline(String deviceId) {
        Camera c = camera(deviceId);
        return c != null && c.up() && c.online;
    }

    /** Motion in front of a camera: with motion detection on it records 30 s and, online, raises an alarm. */
    public static boolean motion(String deviceId, int channel) {
        Camera c = camera(deviceId);
        if (c == null) {
            return false;
        }
        synchronized (c) {
            if (((AlarmInfo) c.setting("AlarmInfo", channel)).getMotionDetect() <= 0) {
                return false;
            }
        }
        long now = c.now();
        c.records.add(new long[] {now, 30000, 1});
        return c.online && ALARMS.add(deviceId + "," + channel + "," + now + ",30000");
    }

    /** The link to the camera fails: every session with it ends and is told so. */
    public static void dropLinks(String deviceId) {
        camera(deviceId).drop();
    }

    /**
     * What the camera does now: "pan=.. tilt=.. move=<PTZ> talking=.. talked=<bytes> quality=.. orientation=<channel 1>
     * selected=[..]".
     */
    public static String state(String deviceId) {
        Camera c = camera(deviceId);
        synchronized (c) {
            return "pan=" + c.pan + " tilt=" + c.tilt + " move=" + c.move + " talking=" + c.talking + " talked=" + c.talked
                    + " quality=" + c.quality + " orientation="
                    + c.setting("Orientation", 1) + " selected=" + java.util.Arrays.toString(c.selected);
        }
    }

    /** Rows {id, sn, type, channels, ip, netmask, apiVersion, p2pPort} of the cameras on the tablet's Wi-Fi network. */
    public static List<String[]> searchLan() {
        List<String[]> rows = new ArrayList<String[]>();
        Camera hotspot = hotspot();
        for (Camera c : onWifi() ? cameras() : new ArrayList<Camera>()) {
            String ip = hotspot == null ? c.ip : c == hotspot ? "192.168.10.1" : null;
            if (ip != null && c.up()) {
                rows.add(new String[] {c.id, "SN" + c.id, c.type, "" + c.channels, ip, "255.255.255.0", "3", "10000"});
            }
        }
        return rows;
    }

    /** AirLink: every camera waiting for Wi-Fi setup takes the settings; the count that did, or -1 for bad settings. */
    public static int airLink(String... wifi) {
        if (wifi[0] == null || wifi[0].isEmpty()) {
            return -1;
        }
        int n = 0;
        for (Camera c : cameras()) {
            if (c.waiting()) {
                c.join(wifi);
                n++;
            }
        }
        return n;
    }

    /** AP mode: the camera whose hotspot the tablet is on takes the settings. */
    public static int apModeSetNetwork(int channel, String... wifi) {
        Camera c = hotspot();
        if (c == null) {
            return ERR_OFFLINE;
        }
        if (wifi[0] == null || wifi[0].isEmpty() || channel < 0 || channel > c.channels) {
            return ERR_PARAM;
        }
        c.join(wifi);
        return 0;
    }

    /** SoundLink: writes the settings as an FSK tone, 8 kHz 16-bit mono WAV. */
    public static void soundLinkEncode(String wavPath, String... wifi) throws IOException {
        byte[] pcm = tone(join(wifi), 8000);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(wavPath));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + pcm.length));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeInt(Integer.reverseBytes(0x10001)); // PCM, mono
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(16000));
        out.writeInt(Integer.reverseBytes(0x100002)); // block 2, 16 bit
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(pcm.length));
        out.write(pcm);
        out.close();
    }

    /** The text as an FSK tone, 16-bit little-endian PCM at the rate, between 20 silent bits before and after. */
    private static byte[] tone(String s, int rate) throws IOException {
        byte[] text = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        int sum = 0;
        msg.write(0xA5);
        msg.write(text.length >> 8);
        msg.write(text.length);
        msg.write(text);
        for (byte b : text) {
            sum += b & 0xFF;
        }
        msg.write(sum);
        byte[] bytes = msg.toByteArray();
        int bit = rate / BITS_PER_S;
        byte[] pcm = new byte[(bytes.length * 8 + 40) * bit * 2];
        for (int i = 0; i < bytes.length * 8; i++) {
            int f = (bytes[i / 8] >> (7 - i % 8) & 1) == 1 ? 2400 : 1200;
            for (int k = 0; k < bit; k++) {
                short v = (short) (8000 * Math.cos(2 * Math.PI * f * k / rate));
                pcm[2 * ((20 + i) * bit + k)] = (byte) v;
                pcm[2 * ((20 + i) * bit + k) + 1] = (byte) (v >> 8);
            }
        }
        return pcm;
    }

    /** The text in an FSK tone (16-bit little-endian PCM at the rate), or null when it holds none. */
    public static String soundLinkDecode(byte[] pcm, int rate) {
        int n = pcm.length / 2;
        int start = 0;
        while (start < n && Math.abs(sample(pcm, start)) < 1000) {
            start++;
        }
        int spb = rate / BITS_PER_S;
        byte[] bytes = new byte[(n - start) / spb / 8];
        for (int i = 0; i < bytes.length * 8; i++) {
            int bit = power(pcm, start + i * spb, 2400, rate) > power(pcm, start + i * spb, 1200, rate) ? 1 : 0;
            bytes[i / 8] |= bit << (7 - i % 8);
        }
        if (bytes.length < 4 || (bytes[0] & 0xFF) != 0xA5) {
            return null;
        }
        int len = (bytes[1] & 0xFF) << 8 | bytes[2] & 0xFF;
        int sum = 0;
        for (int i = 0; i < len && 3 + i < bytes.length; i++) {
            sum += bytes[3 + i] & 0xFF;
        }
        if (3 + len >= bytes.length || (sum & 0xFF) != (bytes[3 + len] & 0xFF)) {
            return null;
        }
        return new String(bytes, 3, len, StandardCharsets.UTF_8);
    }

    /**
     * A WAV played near the cameras: those waiting for setup decode it and join, and answer by the tone "OK"
     * (16-bit PCM at the rate); empty when none took it.
     */
    public static byte[] soundLinkHear(String wavPath, int rate) throws IOException {
        byte[] wav = Files.readAllBytes(Paths.get(wavPath));
        int wavRate = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(24);
        String text = soundLinkDecode(java.util.Arrays.copyOfRange(wav, 44, wav.length), wavRate);
        return text == null || airLink(text.split("\t", -1)) <= 0 ? new byte[0] : tone("OK", rate);
    }

    /** What a camera's channel saw at a time (cloud recordings are made of it); null for no such camera. */
    public static byte[] renderVideo(String deviceId, int channel, long timeMs, int width, int height) {
        Camera c = camera(deviceId);
        return c == null ? null : c.picture(new int[] {channel}, Orientation.UPRIGHT, timeMs, width, height);
    }

    /** 40 ms of what a camera's channel heard at a time. */
    public static byte[] renderAudio(String deviceId, int channel, long timeMs) {
        Camera c = camera(deviceId);
        return c == null ? null : c.sound(channel, timeMs);
    }

    private final String deviceId;
    private final String ip;
    private final String user;
    private final String password;
    private final Map<String, Feed> feeds = new HashMap<String, Feed>();
    private Camera cam;
    private DataOutputStream recording;
    private Runnable onError;

    /** A session with a camera: through the platform (ip null) or on the LAN. */
    public DanaDevSession(String deviceId, String ip, String user, String password) {
        this.deviceId = deviceId;
        this.ip = ip;
        this.user = user;
        this.password = password;
    }

    public synchronized int open(Runnable onError) {
        Camera c = camera(deviceId);
        if (state != State.started || c == null || !c.reachable(ip)) {
            return ERR_OFFLINE;
        }
        if (password != null && !password.equals(c.password)) {
            return ERR_AUTH;
        }
        this.onError = onError;
        cam = c;
        SESSIONS.add(this);
        return 0;
    }

    public synchronized boolean isOpen() {
        return cam != null;
    }

    public synchronized void close() {
        for (Feed f : feeds.values()) {
            f.running = false;
        }
        feeds.clear();
        stopRecord();
        cam = null;
        SESSIONS.remove(this);
    }

    /** Starts writing the live feeds to the file; ERR_PARAM while a recording runs or when the file can't be made. */
    private synchronized int startRecord(String path) {
        if (recording != null) {
            return ERR_PARAM;
        }
        try {
            recording = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            return 0;
        } catch (IOException e) {
            return ERR_PARAM;
        }
    }

    private synchronized void stopRecord() {
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recording = null;
        }
    }

    /** One live frame ('V') or 40 ms of live PCM ('A') into the recording, if one runs. */
    private synchronized void record(int kind, int channel, byte[] data, int width, int height, long pts) {
        if (recording != null) {
            try {
                recording.writeByte(kind);
                recording.writeInt(channel);
                recording.writeInt(width);
                recording.writeInt(height);
                recording.writeLong(pts);
                recording.writeInt(data.length);
                recording.write(data);
            } catch (IOException e) {
                stopRecord();
            }
        }
    }

    /** One command (a DeviceCmd name) on a channel; 0 or an error code, a reply in out[0]. */
    public int call(String cmd, int ch, Object arg, Object[] out) {
        Camera c;
        synchronized (this) {
            c = cam;
        }
        if (debug) {
            System.out.println("DanaDevSession " + deviceId + " ch" + ch + " " + cmd);
        }
        if (c == null || !c.reachable(ip)) {
            return ERR_OFFLINE;
        }
        if (ch < 0 || ch > c.channels) {
            return ERR_PARAM;
        }
        int err = 0;
        synchronized (c) {
            switch (cmd) {
                case "connect":
                    break;
                case "setChannel":
                    for (int i : (int[]) arg) {
                        err = i < 0 || i > c.channels ? ERR_PARAM : err;
                    }
                    c.selected = err == 0 ? ((int[]) arg).clone() : c.selected;
                    break;
                case "setVideoQuality":
                    c.quality = (Integer) arg;
                    break;
                case "startLiveVideo":
                    c.quality = (Integer) ((Object[]) arg)[0];
                    feed("video" + ch, new Feed(c, ch, -1, (VideoRawReceiver) ((Object[]) arg)[1], null));
                    break;
                case "startLiveAudio":
                    feed("audio" + ch, new Feed(c, ch, -1, null, (AudioReceiver) arg));
                    break;
                case "recordPlayByVideoRaw": // one playback a session, of any channel
                    Object[] a = (Object[]) arg;
                    long from = (Long) a[0];
                    err = c.sdcard == 0 ? ERR_NO_SDCARD : ERR_NO_RECORD;
                    for (long[] r : c.records) {
                        if (r[0] + r[1] > from) {
                            feed("play", new Feed(c, ch, Math.max(from, r[0]), (VideoRawReceiver) a[1], (AudioReceiver) a[2]));
                            err = 0;
                            break;
                        }
                    }
                    break;
                case "stopLiveVideo":
                case "stopLiveAudio":
                case "recordStop":
                    feed(cmd.equals("recordStop") ? "play" : cmd.replace("stopLive", "").toLowerCase() + ch, null);
                    break;
                case "recordAction":
                    synchronized (this) {
                        Feed f = feeds.get("play");
                        err = f == null ? ERR_PARAM : 0;
                        if (f != null) {
                            f.paused = "PAUSE".equals(String.valueOf(arg));
                        }
                    }
                    break;
                case "startTalkBack":
                case "stopTalkBack":
                    c.talking = cmd.equals("startTalkBack");
                    break;
                case "talk":
                    c.talked += c.talking ? ((byte[]) arg).length : 0;
                    break;
                case "ptzCtrl":
                    String p = String.valueOf(arg);
                    c.pan += p.equals("MOVE_LEFT") ? -8 : p.equals("MOVE_RIGHT") ? 8 : 0;
                    c.tilt += p.equals("MOVE_UP") ? -8 : p.equals("MOVE_DOWN") ? 8 : 0;
                    c.move = p; // a MOVE_* until STOP
                    break;
                case "startRecord": // the live feeds into the file at arg
                    err = startRecord((String) arg);
                    break;
                case "stopRecord":
                    stopRecord();
                    break;
                case "getDeviceDetails":
                    long used = 0;
                    for (long[] r : c.records) {
                        used += r[1] / 1000 * 64 * 1024;
                    }
                    out[0] = new long[] {c.sdcard, Math.max(0, c.sdcard - used)};
                    break;
                case "getWifiList":
                    out[0] = c.wifiList();
                    break;
                case "setWifiInfo": // a key that cannot fit the network's encryption is refused
                    WifiInfo w = (WifiInfo) arg;
                    int n = w.getAuthKey() == null ? 0 : w.getAuthKey().length();
                    boolean fits = w.getEncType() == WifiEnctype.WEP ? n == 5 || n == 10 || n == 13 || n == 26
                            : w.getEncType() == WifiEnctype.WPA || w.getEncType() == WifiEnctype.WPA2 ? n >= 8 && n <= 63 : true;
                    err = fits ? c.put(cmd, ch, arg, out) : ERR_AUTH;
                    break;
                case "getTimeInfo":
                    TimeInfo t = new TimeInfo();
                    t.setNowTime(c.now() / 1000);
                    t.setTimeZone(c.timeZone);
                    out[0] = t;
                    break;
                case "setTimeInfo":
                    c.offset = ((TimeInfo) arg).getNowTime() * 1000 - clock();
                    c.timeZone = ((TimeInfo) arg).getTimeZone().getID();
                    break;
                case "getRecordList":
                    long[] q = (long[]) arg;
                    List<long[]> list = new ArrayList<long[]>();
                    for (long[] r : c.records) {
                        if (r[0] >= q[0] && list.size() < q[1]) {
                            list.add(r.clone());
                        }
                    }
                    err = c.sdcard == 0 ? ERR_NO_SDCARD : 0;
                    out[0] = list;
                    break;
                case "formatSdcard":
                    err = c.sdcard == 0 ? ERR_NO_SDCARD : 0;
                    c.records.clear();
                    break;
                case "reboot":
                    c.rebootUntil = clock() + 3000;
                    c.drop();
                    break;
                case "factoryReset":
                    c.reset();
                    c.drop();
                    break;
                default:
                    err = c.put(cmd, ch, arg, out);
            }
        }
        return err;
    }

    private synchronized void feed(String key, Feed feed) {
        Feed old = feeds.remove(key);
        if (old != null) {
            old.running = false;
        }
        if (feed != null && cam != null) {
            feeds.put(key, feed);
            feed.start();
        }
    }

    private static synchronized Camera camera(String id) {
        if (CAMERAS.isEmpty()) {
            try {
                for (String line : Files.readAllLines(Paths.get(System.getProperty("velravik.cameras", "stubs/cameras.txt")))) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        Camera c = new Camera(line.trim().split("\\s*\\|\\s*"), CAMERAS.size());
                        CAMERAS.put(c.id, c);
                    }
                }
            } catch (IOException e) {
                System.err.println("DanaDevSession: no camera list: " + e);
            }
        }
        return id == null ? null : CAMERAS.get(id);
    }

    private static synchronized List<Camera> cameras() {
        camera(null);
        return new ArrayList<Camera>(CAMERAS.values());
    }

    /** Whether the tablet's Wi-Fi is connected (the LAN the cameras are on); the hotspot is a Wi-Fi too. */
    private static boolean onWifi() {
        Context context = Velravik.getContext();
        NetworkInfo info = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** The camera whose hotspot "AP-<id>" the tablet's Wi-Fi is on. */
    private static Camera hotspot() {
        Context context = Velravik.getContext();
        android.net.wifi.WifiInfo wifi = context == null ? null
                : ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID().replace("\"", "");
        Camera c = ssid.startsWith("AP-") ? camera(ssid.substring(3)) : null;
        return c != null && c.waiting() ? c : null;
    }

    /** Wall time; Robolectric's paused clock would stand in for System.currentTimeMillis() if this class is instrumented. */
    private static long clock() {
        return java.time.Instant.now().toEpochMilli();
    }

    private static String join(String... s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            b.append(i > 0 ? "\t" : "").append(i < s.length && s[i] != null ? s[i] : "");
        }
        return b.toString();
    }

    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8);
    }

    private static double power(byte[] pcm, int from, int f, int rate) {
        double re = 0, im = 0;
        for (int k = 0; k < rate / BITS_PER_S; k++) {
            re += sample(pcm, from + k) * Math.cos(2 * Math.PI * f * k / rate);
            im += sample(pcm, from + k) * Math.sin(2 * Math.PI * f * k / rate);
        }
        return re * re + im * im;
    }

    private static Object copy(Object o) {
        if (!(o instanceof Serializable) || o instanceof Enum) {
            return o;
        }
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            out.writeObject(o);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Camera {
        final String[] row;
        final String id, type, password;
        final int index, channels, hue;
        final long sdcard;
        final List<long[]> records = new CopyOnWriteArrayList<long[]>(); // {startMs, lengthMs, 0 plan / 1 alarm}
        final Map<String, Object> settings = new HashMap<String, Object>();
        boolean online, talking;
        String ip, timeZone, move;
        long offset, rebootUntil, talked;
        int quality, pan, tilt;
        int[] selected = {1};

        Camera(String[] f, int index) {
            row = f;
            id = f[0];
            type = f[1];
            channels = Integer.parseInt(f[2]);
            password = f[5];
            sdcard = Long.parseLong(f[6]) << 20;
            this.index = index;
            hue = id.hashCode();
            reset();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long now = clock();
            for (long t = day.getTimeInMillis() - (Integer.parseInt(f[7]) - 1) * 86400000L; t + 600000 <= now
                    && sdcard > 0; t += 3600000) {
                records.add(new long[] {t, 600000, 0});
            }
        }

        void reset() {
            settings.clear();
            online = "1".equals(row[3]);
            ip = "-".equals(row[4]) ? null : row[4];
            timeZone = TimeZone.getDefault().getID();
            offset = 0;
            quality = 45;
            pan = tilt = 0;
            move = "STOP";
        }

        boolean up() {
            return clock() >= rebootUntil;
        }

        boolean waiting() {
            return up() && !online && ip == null;
        }

        boolean reachable(String via) {
            return up() && (via == null ? online : via.equals(ip));
        }

        long now() {
            return clock() + offset;
        }

        /** Ends every session with this camera, telling each on its own thread. */
        void drop() {
            for (final DanaDevSession s : SESSIONS) {
                if (s.cam == this) {
                    final Runnable r = s.onError;
                    s.close();
                    if (r != null) {
                        new Thread(r).start();
                    }
                }
            }
        }

        /** Takes Wi-Fi settings {ssid, key, enctype, ip, mask, gateway, dns1, dns2} and comes online. */
        synchronized void join(String[] w) {
            WifiInfo wifi = new WifiInfo();
            wifi.setSsid(w[0]);
            wifi.setAuthKey(w[1]);
            wifi.setEncType(w.length > 2 && w[2] != null && !w[2].isEmpty() ? WifiEnctype.valueOf(w[2]) : WifiEnctype.NONE);
            settings.put("WifiInfo/0", wifi);
            boolean manual = w.length > 3 && w[3] != null && !w[3].isEmpty();
            ip = manual ? w[3] : "192.168.1." + (100 + index);
            NetInfo net = new NetInfo();
            net.setIpType(manual ? DhcpType.MANUAL : DhcpType.DHCP);
            net.setDnsType(manual ? DhcpType.MANUAL : DhcpType.DHCP);
            net.setIp(ip);
            net.setNetmask(manual ? w[4] : "255.255.255.0");
            net.setGateway(manual ? w[5] : "192.168.1.1");
            if (manual) {
                net.setDns1(w[6]);
                net.setDns2(w[7]);
            }
            settings.put("NetInfo/0", net);
            online = true;
        }

        Object setting(String key, int ch) {
            String k = key + "/" + (key.equals("WifiInfo") || key.equals("NetInfo") ? 0 : ch);
            Object v = settings.get(k);
            if (v == null) {
                if (key.equals("Orientation")) {
                    v = Orientation.UPRIGHT;
                } else if (key.equals("PowerFrequency")) {
                    v = PowerFrequency._50HZ;
                } else if (key.equals("AlarmInfo")) {
                    v = new AlarmInfo();
                } else if (key.equals("OsdInfo")) {
                    OsdInfo osd = new OsdInfo();
                    osd.setShowChannelName(true);
                    osd.setShowDateTime(true);
                    osd.setDateFormat(OsdDateFormat.YYYY_MM_DD);
                    v = osd;
                } else if (key.equals("RecordPlan")) {
                    v = new ArrayList<RecordPlan>();
                } else if (key.equals("WifiInfo")) {
                    v = new WifiInfo();
                } else if (key.equals("NetInfo")) {
                    NetInfo net = new NetInfo();
                    net.setIpType(DhcpType.DHCP);
                    net.setDnsType(DhcpType.DHCP);
                    net.setIp(ip);
                    net.setNetmask("255.255.255.0");
                    v = net;
                } else {
                    return null;
                }
                settings.put(k, v);
            }
            return v;
        }

        /** get<Setting> gives back a copy of what was set; set<Setting> keeps a copy. */
        @SuppressWarnings("unchecked")
        int put(String cmd, int ch, Object arg, Object[] out) {
            String key = cmd.substring(3);
            Object v = setting(key, ch);
            if (v == null || !(cmd.startsWith("get") || arg != null && cmd.startsWith("set"))) {
                return ERR_PARAM;
            }
            if (cmd.startsWith("get")) {
                out[0] = copy(v);
            } else if (v instanceof List) {
                List<RecordPlan> plans = (List<RecordPlan>) v;
                for (int i = plans.size() - 1; i >= 0; i--) {
                    if (plans.get(i).getId() == ((RecordPlan) arg).getId()) {
                        plans.remove(i);
                    }
                }
                plans.add((RecordPlan) copy(arg));
            } else {
                settings.put(key + "/" + (v instanceof WifiInfo || v instanceof NetInfo ? 0 : ch), copy(arg));
                if (arg instanceof NetInfo && ((NetInfo) arg).getIpType() == DhcpType.MANUAL && ip != null) {
                    ip = ((NetInfo) arg).getIp();
                }
            }
            return 0;
        }

        /** Rows {ssid, signal 0..100, enctype}: the camera's own network and what the tablet's Wi-Fi sees. */
        List<String[]> wifiList() {
            List<String[]> rows = new ArrayList<String[]>();
            WifiInfo own = (WifiInfo) setting("WifiInfo", 0);
            if (own.getSsid() != null) {
                rows.add(new String[] {own.getSsid(), "" + (60 + (hue & 0x1F)), String.valueOf(own.getEncType())});
            }
            Context context = Velravik.getContext();
            List<android.net.wifi.ScanResult> scan = context == null ? null
                    : ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults();
            if (scan != null) {
                for (android.net.wifi.ScanResult r : scan) {
                    if (own.getSsid() == null || !own.getSsid().equals(r.SSID)) {
                        rows.add(new String[] {r.SSID, "" + Math.max(0, Math.min(100, (r.level + 100) * 100 / 45)), // -100 dBm none, -55 full
                                WifiEnctype.getEnctype(r.capabilities).name()});
                    }
                }
            }
            return rows;
        }

        /** RGB frame: the channels in a grid, a bar sweeping once a minute, moved by PTZ, flipped by orientation. */
        byte[] picture(int[] chs, Orientation o, long t, int w, int h) {
            int n = chs.length > 1 ? 2 : 1;
            int cw = w / n, chh = h / n;
            byte[] f = new byte[w * h * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int cell = (y / chh) * n + x / cw;
                    int lx = x % cw, ly = y % chh;
                    lx = o == Orientation.HORIZONTAL || o == Orientation.TURN180 ? cw - 1 - lx : lx;
                    ly = o == Orientation.VERTICAL || o == Orientation.TURN180 ? chh - 1 - ly : ly;
                    int rgb = 0;
                    if (cell < chs.length && y / chh < n) {
                        int base = hue * 31 + chs[cell] * 0x3F1F7F;
                        int bar = (int) ((t / 1000 % 60) * cw / 60);
                        boolean sky = ly < chh / 2 + tilt;
                        rgb = Math.abs(lx + pan - bar) < cw / 40 + 1 ? 0xFFFFFF
                                : sky ? base & 0x7F7FFF : (base >> 1) & 0x7F7F7F | ((lx + pan) / 8 % 2) << 6;
                    }
                    f[(y * w + x) * 3] = (byte) (rgb >> 16);
                    f[(y * w + x) * 3 + 1] = (byte) (rgb >> 8);
                    f[(y * w + x) * 3 + 2] = (byte) rgb;
                }
            }
            return f;
        }

        /** 40 ms of a tone, 8 kHz 16-bit mono little-endian, pitch by camera and channel. */
        byte[] sound(int ch, long t) {
            byte[] pcm = new byte[640];
            int f = 400 + 100 * Math.abs((hue + ch) % 5);
            for (int i = 0; i < 320; i++) {
                short s = (short) (3000 * Math.sin(2 * Math.PI * f * (t * 8 + i) / 8000));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            return pcm;
        }
    }

    /** A live or playback stream: 40 ms of audio each tick, a frame every third tick; live ones reach the recording. */
    private class Feed extends Thread {
        final Camera cam;
        final int ch;
        final long from;
        final VideoRawReceiver video;
        final AudioReceiver audio;
        volatile boolean running = true, paused;

        Feed(Camera cam, int ch, long from, VideoRawReceiver video, AudioReceiver audio) {
            this.cam = cam;
            this.ch = ch;
            this.from = from;
            this.video = video;
            this.audio = audio;
            setDaemon(true);
        }

        @Override
        public void run() {
            long played = 0;
            for (int tick = 0; running; tick++) {
                if (!paused) {
                    long t = from < 0 ? cam.now() : from + played;
                    if (audio != null) {
                        byte[] pcm = cam.sound(Math.max(ch, 1), t);
                        audio.onReceiveAudio(pcm);
                        if (from < 0) {
                            record('A', ch, pcm, 0, 0, t);
                        }
                    }
                    if (video != null && tick % 3 == 0) {
                        int w = cam.quality < 30 ? 320 : cam.quality < 55 ? 480 : 640;
                        int[] chs = ch == 0 && cam.channels > 1 ? cam.selected : new int[] {Math.max(ch, 1)};
                        Orientation o;
                        synchronized (cam) {
                            o = (Orientation) cam.setting("Orientation", ch);
                        }
                        byte[] frame = cam.picture(chs, o, t, w, w * 9 / 16);
                        video.onReceiveVideoRaw(ch, frame, w, w * 9 / 16, t);
                        if (from < 0) {
                            record('V', ch, frame, w, w * 9 / 16, t);
                        }
                    }
                    played += 40;
                }
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
