package com.velravik.video.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravik.video.pad.activity.IdentifyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubs.IptvBridge;
import stubs.PlatformServer;

/** Runs the app as its start does: stand-ins on loopback ports, settings pointed at them, then the launcher activity. */
public final class AppRun {

    private static int platformPort;

    private AppRun() {
    }

    /** Starts the stand-ins once and points the app's settings at them; call before the app is created. */
    public static synchronized void hosts() throws Exception {
        if (platformPort != 0) {
            return;
        }
        platformPort = PlatformServer.start(0);
        String base = "http://127.0.0.1:" + platformPort;
        System.setProperty("velravik.dns.server", base + "/");
        System.setProperty("velravik.httpdns.server", base + "/d?dn=");
        System.setProperty("velravik.location.zh", base + "/location/ip?ak=YOUR_BAIDU_AK&ip=");
        System.setProperty("velravik.location.en", base + "/maps/api/geocode/json?latlng=");
        System.setProperty("velravik.iptv.bridge", "ws://127.0.0.1:" + IptvBridge.start(0) + "/bridgeapp");
    }

    /** Launches IdentifyActivity and waits for the SDK's domain lookup. */
    public static IdentifyActivity start() {
        // Each test is a new process to the app: no session in memory, and the SDK set up for this test's App
        // (its statics outlive Robolectric's Application, and initialize runs once per process).
        try {
            java.lang.reflect.Field f = com.velravik.video.sdk.platform.entity.Session.class.getDeclaredField("session");
            f.setAccessible(true);
            f.set(null, null);
            if (com.velravik.video.sdk.Velravik.getContext() != org.robolectric.RuntimeEnvironment.getApplication()) {
                for (String name : new String[] {"com.velravik.video.sdk.Velravik.apiType",
                        "com.velravik.video.sdk.Velravik.networkStateReceiver",
                        "com.velravik.video.sdk.Velravik.multicastLock",
                        "com.velravik.video.pad.preference.GlobalPrefs.mInstance",
                        "com.velravik.video.pad.preference.SettingsPrefs.mPreferences",
                        "com.velravik.common.preference.GlobalPrefs.mInstance",
                        "com.velravik.video.pad.database.LocationDbHelper.sInstance",
                        "com.velravik.video.pad.notification.NotificationController.mInstance"}) {
                    int dot = name.lastIndexOf('.');
                    f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                    f.setAccessible(true);
                    f.set(null, null);
                }
                com.velravik.video.sdk.Velravik.initialize(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.velravik.video.sdk.platform.constant.ApiType.VIDEO);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        IdentifyActivity a = Robolectric.buildActivity(IdentifyActivity.class).setup().get();
        waitFor(() -> !com.velravik.video.sdk.platform.entity.Session.SERVER.contains(".com")
                && !com.velravik.video.sdk.platform.entity.Session.SERVER.contains(".example"));
        return a;
    }

    /** The tablet's Wi-Fi is connected (Robolectric's default network is mobile data only). */
    public static void onWifi() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Idles the main looper until the condition holds (background replies are posted to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that {@code from} started last, created and resumed as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** As next, but the controller, for what the system does to the activity later. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and returns the main screen. */
    public static com.velravik.video.pad.activity.MainActivity login(String user, String password) {
        return next(loggedIn(user, password), com.velravik.video.pad.activity.MainActivity.class);
    }

    /** Logs in through the login screen and returns it once it has started the main screen. */
    public static IdentifyActivity loggedIn(String user, String password) {
        IdentifyActivity a = start();
        type(a, com.velravik.video.hd.pad.R.id.acc_name_et, user);
        type(a, com.velravik.video.hd.pad.R.id.acc_pwd_et, password);
        click(a, com.velravik.video.hd.pad.R.id.btn_login);
        waitFor(() -> a.isFinishing());
        return a;
    }

    /** Every visible text on the screen, in view order. */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A layout pass of the activity's window at tablet size, as the next frame does. */
    public static View layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        return root;
    }

    /** Draws the activity's window at tablet size into a PNG. */
    public static void screenshot(Activity a, String path) throws Exception {
        View root = layout(a);
        Bitmap bm = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
