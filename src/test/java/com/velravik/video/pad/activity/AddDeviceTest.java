package com.velravik.video.pad.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velravik.video.hd.pad.R;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.pad.App;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.fragment.MainDeviceFragment;
import com.velravik.video.pad.fragment.MainNoneFragment;
import com.velravik.video.pad.zbar.ZbarScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.PlatformServer;

/** Add a camera (scan, id, LAN, sound wave, AirLink, hotspot) and redo its Wi-Fi, from the add button / "more". */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("scan1@example.com", "scan1pw");
        PlatformServer.addAccount("rhea.voss@example.net", "owner2pw", "1001000102");
        PlatformServer.addAccount("guest2@example.com", "guest2pw");
        PlatformServer.addAccount("typed9@example.com", "typed9pw");
        PlatformServer.addAccount("lan3@example.com", "lan3pw");
        PlatformServer.addAccount("voice5@example.com", "voice5pw");
        PlatformServer.addAccount("air6@example.com", "air6pw");
        PlatformServer.addAccount("ap7@example.com", "ap7pw");
        PlatformServer.addAccount("ap9@example.com", "ap9pw");
        PlatformServer.addAccount("redo8@example.com", "redo8pw", "1001000108");
    }

    /**
     * Players that have already delivered the tone. JUnit makes a fresh instance per test, so this
     * starts empty each time, and the sound-wave test counts it.
     */
    private final Set<MediaPlayer> played = new HashSet<>();

    /** Sounds the tablet plays: a short beep, and the settings tone, which reaches the cameras in the room. */
    @Before
    public void air() {
        // The settings tone is recognised by its file path in the app cache. Every other source
        // gets a plain sound with no events.
        String wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "command.wav").getAbsolutePath();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A 1500 ms sound with no preparation delay, so the player is ready at once.
            ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1500, 0);
            if (source.equals(DataSource.toDataSource(wav))) {
                // One second into the tone, the cameras in the room "hear" it and their reply is
                // queued for the microphone.
                sound.scheduleEventAtOffset(1000, (player, shadow) -> {
                    if (played.add(player)) { // the shadow runs this event twice a play
                        hear(wav);
                    }
                });
            }
            return sound;
        });
    }

    /** The cameras hear the settings tone; the tablet's microphone (44100 Hz) then hears their reply, then silence. */
    private void hear(String wav) {
        try {
            // soundLinkHear turns the played file into the PCM reply at the microphone's rate. The
            // stream advances across reads, so each buffer the recorder asks for gets the next
            // chunk.
            ByteArrayInputStream reply = new ByteArrayInputStream(DanaDevSession.soundLinkHear(wav, 44100));
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] pcm, int offset, int size, boolean blocking) {
                    // Zeroing first means that once the reply runs out, read returns -1 or a short
                    // count and the rest of the buffer stays silent. Returning size always reports
                    // a full buffer.
                    Arrays.fill(pcm, offset, offset + size, (byte) 0);
                    reply.read(pcm, offset, size);
                    return size;
                }
            });
        } catch (IOException e) {
            // If no reply can be made, the test fails here instead of listening to silence until
            // it times out.
            throw new AssertionError(e);
        }
    }

    @After
    public void quiet() {
        // The audio source is static, so clearing it keeps one test's reply from reaching the next
        // test's recorder.
        ShadowAudioRecord.clearSource();
    }

    /** The camera's reset button: a camera set up by an earlier test waits for Wi-Fi setup again. */
    private static void reset(String id, String password) {
        // Connects as the camera using its own password. factoryReset is sent only when open
        // returns 0, so a camera that cannot be reached is left as it is.
        DanaDevSession camera = new DanaDevSession(id, null, null, password);
        if (camera.open(null) == 0) {
            camera.call("factoryReset", 0, null, new Object[1]);
        }
    }

    /** The tablet is on Wi-Fi network ssid, which its scan also sees. */
    private static void onWifi(String ssid) {
        // AppRun.onWifi puts the tablet on Wi-Fi; the lines below give the connection its SSID and
        // network id.
        AppRun.onWifi();
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        shadowOf(info).setSSID(ssid);
        // Network id 7 is the one the hotspot test later expects the app to re-enable to get back
        // home.
        shadowOf(info).setNetworkId(7);
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wifi).setConnectionInfo(info);
        // Whatever ssid the tablet is joined to, its scan shows only HomeNet, a WPA2 network with
        // a strong signal.
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
    }

    private static ZbarScanActivity addButton(MainActivity m) {
        // The add button is expected to open the scan screen, which every add path here starts
        // from.
        AppRun.click(m, R.id.btn_add_device);
        return AppRun.next(m, ZbarScanActivity.class);
    }

    /** The window system gives the preview its surface; the tablet's camera then sees a QR code of the text. */
    public static void scan(ZbarScanActivity z, String text) throws Exception {
        // The preview SurfaceView is the first child of the cameraPreview container.
        SurfaceView view = (SurfaceView) ((ViewGroup) z.findViewById(R.id.cameraPreview)).getChildAt(0);
        // The holder hands out a shadow-made Surface. It is passed to every callback the activity
        // registered, in the order created then changed, as the window system would do.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return Shadow.newInstanceOf(Surface.class);
            }
        };
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        // The camera opened during surface setup is read from the activity's mCamera field, to get
        // the preview size the frame must match.
        Camera camera = ReflectionHelpers.getField(z, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square a third of the preview height; a 640x480 preview, for example, gets
        // about 160 by 160 modules.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 3, size.height / 3);
        // NV21 holds one luma byte per pixel, followed by half as many chroma bytes. A 640x480
        // frame is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Chroma value 128 is neutral, so the frame is grey-scale; the luma part is overwritten
        // pixel by pixel below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Centres the code in the frame. With 640x480 and a 160-pixel code the offsets are
                // 240 and 160; pixels outside the code are white (255) and dark modules are black
                // (0).
                int qx = x - (size.width - qr.getWidth()) / 2;
                int qy = y - (size.height - qr.getHeight()) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback, where the scan screen decodes it.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static void toast(int text) {
        // Waits until a toast with that string resource's text has been shown at some point, not
        // necessarily the latest toast.
        AppRun.waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)));
    }

    /** Lets time pass on the main looper's clock too (the sound-wave screen times its listening by it). */
    private static void passTime(BooleanSupplier condition) {
        AppRun.waitFor(() -> {
            // Each poll moves the main looper's clock on by 250 ms, so delayed posts on it come
            // due while the condition is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** Names the camera on the add screen and adds it. */
    private static void name(DeviceAddActivity add, String name) {
        AppRun.type(add, R.id.et_add_device_name, name);
        AppRun.click(add, R.id.btn_add);
        // Success is the "added" toast, then the add screen finishing itself.
        toast(R.string.add_device_ok);
        assertTrue(add.isFinishing());
    }

    /** The message of the alert the screen shows (not its progress dialog). */
    private static String alert() {
        // ProgressDialog is itself an AlertDialog, so the wait skips it and returns only once a
        // message alert is the latest dialog.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void scanOnlineCameraAddsItWithName() throws Exception {
        MainActivity m = AppRun.login("scan1@example.com", "scan1pw");
        // The empty-list fragment is expected because this account starts with no camera.
        AppRun.waitFor(() -> m.getFragmentManager().findFragmentById(R.id.layout_main_container)
                instanceof MainNoneFragment);
        ZbarScanActivity z = addButton(m);
        scan(z, "1001000101");
        // The scan result opens the next screen asynchronously, so the test waits for the start
        // request before taking it.
        AppRun.waitFor(() -> shadowOf(z).peekNextStartedActivity() != null);
        name(AppRun.next(z, DeviceAddActivity.class), "Garden gate");

        // Cycles the main screen off and back to the front through its Robolectric controller; the
        // new name must then appear among its texts.
        ActivityController<?> main = ReflectionHelpers.getField(shadowOf(m), "controller");
        main.pause().stop().restart().resume();
        AppRun.waitFor(() -> AppRun.texts(m).contains("Garden gate"));
    }

    @Test
    public void addedCameraShowsOwnerMasked() throws Exception {
        ZbarScanActivity mine = addButton(AppRun.login("rhea.voss@example.net", "owner2pw"));
        scan(mine, "1001000102");
        // Scanning one's own camera gives the "my device" alert.
        assertEquals(mine.getString(R.string.add_device_toast_my_device), alert());

        // Cleared so that alert() waits for the next screen's dialog rather than returning this
        // one.
        ShadowAlertDialog.reset();
        ZbarScanActivity other = addButton(AppRun.login("guest2@example.com", "guest2pw"));
        scan(other, "1001000102");
        // Expected mask: the owner's address with the domain name before its last dot replaced by
        // seven asterisks.
        String masked = other.getString(R.string.add_device_toast_other_device, "rhea.voss@*******.net");
        assertEquals(masked, alert());
        ShadowAlertDialog.reset();
        // Typing the same id on the add screen must give the same masked-owner alert as scanning
        // it.
        AppRun.click(other, R.id.btn_id_input);
        DeviceAddActivity add = AppRun.next(other, DeviceAddActivity.class);
        AppRun.type(add, R.id.et_add_device_id, "1001000102");
        AppRun.type(add, R.id.et_add_device_name, "Hall");
        AppRun.click(add, R.id.btn_add);
        assertEquals(masked, alert());
    }

    @Test
    public void typedIdIsCheckedThenAdded() {
        ZbarScanActivity z = addButton(AppRun.login("typed9@example.com", "typed9pw"));
        AppRun.click(z, R.id.btn_id_input);
        DeviceAddActivity add = AppRun.next(z, DeviceAddActivity.class);
        AppRun.type(add, R.id.et_add_device_name, "Hall");
        // With no id typed, the add button only shows the id hint toast.
        AppRun.click(add, R.id.btn_add);
        toast(R.string.add_device_id_hint);
        AppRun.type(add, R.id.et_add_device_id, "10010X");
        AppRun.click(add, R.id.btn_add);
        // An id the platform does not know brings the server's message as a toast, and the screen
        // stays open for a retry.
        AppRun.waitFor(() -> ShadowToast.showedToast("The device does not exist."));
        AppRun.type(add, R.id.et_add_device_id, "1001000109");
        name(add, "Hall");
    }

    @Test
    public void lanSearchShowsMakerAndAddsCamera() {
        ZbarScanActivity z = addButton(AppRun.login("lan3@example.com", "lan3pw"));
        AppRun.click(z, R.id.btn_local_search);
        LocalSearchActivity mobile = AppRun.next(z, LocalSearchActivity.class);
        // Before onWifi the tablet is not on Wi-Fi, so the search finds nothing, shows the "none"
        // toast and closes.
        toast(R.string.add_device_search_none);
        assertTrue(mobile.isFinishing());
        onWifi("HomeNet");
        AppRun.click(z, R.id.btn_local_search);
        LocalSearchActivity lan = AppRun.next(z, LocalSearchActivity.class);
        GridView grid = (GridView) lan.findViewById(R.id.grid_local_device);
        // Rows come in as found, so the test waits for the id and then walks the grid to locate
        // its row; the wait ensures the loop finds it.
        AppRun.waitFor(() -> AppRun.texts(lan).contains("1001000103"));
        int row = 0;
        while (!"1001000103".contentEquals(
                ((TextView) grid.getChildAt(row).findViewById(R.id.local_device_id_content_tv)).getText())) {
            row++;
        }
        View item = grid.getChildAt(row);
        // The maker's name must be shown as well as the id.
        assertTrue(AppRun.texts(lan).contains("Example Camera Works"));
        ImageView picture = (ImageView) item.findViewById(R.id.icon_local_device);
        // The picture loads asynchronously; done means a bitmap 96 pixels wide is set.
        AppRun.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);
        item.findViewById(R.id.local_device_add_state_imgbtn).performClick();
        name(AppRun.next(lan, DeviceAddActivity.class), "Porch");
    }

    @Test
    public void soundWaveSetsUpOfflineCamera() throws Exception {
        // Puts the camera back to waiting for Wi-Fi, so its scan leads to the setup-type choice
        // instead of the naming screen.
        reset("1001000105", "cam105pass");
        onWifi("HomeNet");
        ZbarScanActivity z = addButton(AppRun.login("voice5@example.com", "voice5pw"));
        scan(z, "1001000105");
        AppRun.waitFor(() -> shadowOf(z).peekNextStartedActivity() != null);
        DeviceAddTypeActivity type = AppRun.next(z, DeviceAddTypeActivity.class);
        AppRun.click(type, R.id.dev_add_voice_btn);
        DeviceConnSettingActivity conn = AppRun.next(type, DeviceConnSettingActivity.class);
        AppRun.click(conn, R.id.wlan_select_rl);
        PhoneWifiActivity wifi = AppRun.next(conn, PhoneWifiActivity.class);
        ListView nets = (ListView) wifi.findViewById(R.id.phone_wifi_content_lv);
        // The first row of the network list is picked.
        nets.performItemClick(nets.getChildAt(0), 0, 0);
        // The picked network's result intent is delivered to the settings screen as the answer to
        // its request.
        shadowOf(conn).receiveResult(new Intent(conn, PhoneWifiActivity.class), RESULT_OK, shadowOf(wifi).getResultIntent());
        AppRun.type(conn, R.id.wlan_password_content_edit, "home-pass");
        AppRun.click(conn, R.id.next_step_btn);
        DeviceVoiceSendActivity voice = AppRun.next(conn, DeviceVoiceSendActivity.class);
        AppRun.click(voice, R.id.send_voice_btn);
        // Listening is timed on the main looper, so passTime is needed for the camera's reply to
        // be noticed.
        passTime(() -> shadowOf(voice).peekNextStartedActivity() != null);
        assertEquals(1, played.size()); // on the camera's reply, not after three unanswered plays
        assertTrue(ShadowToast.showedToast(voice.getString(R.string.add_device_has_online)));
        // The waiting dialog must have been shown and then dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        name(AppRun.next(voice, DeviceAddActivity.class), "Nursery");
        assertTrue(DanaDevSession.isOnline("1001000105"));
    }

    /** AirLink with the network the tablet is on: the choice screen's AirLink button through to sending. */
    private static DeviceAddAirLinkActivity airLink(DeviceAddTypeActivity type) {
        AppRun.click(type, R.id.dev_add_airlink_btn);
        DeviceConnSettingActivity conn = AppRun.next(type, DeviceConnSettingActivity.class);
        AppRun.type(conn, R.id.wlan_password_content_edit, "home-pass");
        AppRun.click(conn, R.id.next_step_btn);
        DeviceAddAirLinkActivity air = AppRun.next(conn, DeviceAddAirLinkActivity.class);
        AppRun.click(air, R.id.send_airlink_btn);
        return air;
    }

    @Test
    public void airLinkSetsUpTypedCamera() {
        reset("1001000106", "cam106pass");
        onWifi("HomeNet");
        ZbarScanActivity z = addButton(AppRun.login("air6@example.com", "air6pw"));
        AppRun.click(z, R.id.btn_id_input);
        DeviceAddActivity add = AppRun.next(z, DeviceAddActivity.class);
        AppRun.type(add, R.id.et_add_device_id, "1001000106");
        AppRun.type(add, R.id.et_add_device_name, "Garage");
        AppRun.click(add, R.id.btn_add);
        // A typed id of a camera waiting for setup also leads to the type choice, once the
        // platform has answered.
        AppRun.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        DeviceAddAirLinkActivity air = airLink(AppRun.next(add, DeviceAddTypeActivity.class));
        AppRun.waitFor(() -> shadowOf(air).peekNextStartedActivity() != null);
        // Reaching the naming screen must follow the "camera online" toast.
        assertTrue(ShadowToast.showedToast(air.getString(R.string.add_device_has_online)));
        name(AppRun.next(air, DeviceAddActivity.class), "Garage");
    }

    /** A new camera scanned and set up through its own hotspot: the first step. */
    private static DeviceApStepOneActivity hotspotStepOne(String user, String password, String id, String cameraPassword)
            throws Exception {
        // Reset, home Wi-Fi, login and scan, then the hotspot button on the type choice.
        reset(id, cameraPassword);
        onWifi("HomeNet");
        ZbarScanActivity z = addButton(AppRun.login(user, password));
        scan(z, id);
        AppRun.waitFor(() -> shadowOf(z).peekNextStartedActivity() != null);
        DeviceAddTypeActivity type = AppRun.next(z, DeviceAddTypeActivity.class);
        AppRun.click(type, R.id.dev_add_ap_btn);
        DeviceApStepOneActivity one = AppRun.next(type, DeviceApStepOneActivity.class);
        return one;
    }

    @Test
    public void hotspotStepsSetUpScannedCamera() throws Exception {
        DeviceApStepOneActivity one = hotspotStepOne("ap7@example.com", "ap7pw", "1001000107", "cam107pass");
        AppRun.click(one, R.id.ap_step_one_next_step_btn);
        DeviceApStepTwoActivity two = AppRun.next(one, DeviceApStepTwoActivity.class);
        AppRun.click(two, R.id.ap_step_two_wifi_setting_btn);
        // The settings button must open the system Wi-Fi settings; getNextStartedActivity takes
        // that request, so the later peek sees the next screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(two).getNextStartedActivity().getAction());
        // The tablet now joins the camera's hotspot, named AP- followed by the id.
        onWifi("AP-1001000107");
        AppRun.click(two, R.id.ap_step_two_next_step_btn);
        AppRun.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        DeviceConnSettingActivity conn = AppRun.next(two, DeviceConnSettingActivity.class);
        // HomeNet is offered while the tablet is on the hotspot, since onWifi's scan results list
        // only HomeNet.
        assertEquals("HomeNet", ((TextView) conn.findViewById(R.id.wlan_content_tv)).getText().toString());
        AppRun.type(conn, R.id.wlan_password_content_edit, "home-pass");
        AppRun.click(conn, R.id.next_step_btn);
        AppRun.waitFor(() -> shadowOf(conn).peekNextStartedActivity() != null);
        DeviceApStepFourActivity four = AppRun.next(conn, DeviceApStepFourActivity.class);
        WifiManager wifi = four.getSystemService(WifiManager.class);
        // The app must ask to re-enable network 7, the id onWifi gave the home connection.
        assertEquals(7, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        onWifi("HomeNet");
        // The next button is expected to become enabled only once the tablet is back on home
        // Wi-Fi.
        AppRun.waitFor(() -> four.findViewById(R.id.ap_step_four_next_step_btn).isEnabled());
        AppRun.click(four, R.id.ap_step_four_next_step_btn);
        AppRun.waitFor(() -> shadowOf(four).peekNextStartedActivity() != null);
        name(AppRun.next(four, DeviceAddActivity.class), "Attic");
    }

    @Test
    public void backFromHotspotStepsLogsInAgainOnceHomeWifiIsBack() throws Exception {
        // Camera 1001000005 belongs to none of this class's accounts; the test only goes as far as
        // the hotspot step.
        DeviceApStepOneActivity one = hotspotStepOne("ap9@example.com", "ap9pw", "1001000005", "setup555");
        AppRun.click(one, R.id.ap_step_one_next_step_btn);
        DeviceApStepTwoActivity two = AppRun.next(one, DeviceApStepTwoActivity.class);
        AppRun.click(two, R.id.ap_step_two_wifi_setting_btn);
        // On the camera's own Wi-Fi, which Android's last (sticky) connectivity broadcast tells of.
        onWifi("AP-1001000005");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The broadcast is sticky, so any receiver registered later still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(change);
        // Backs out of both hotspot steps while the tablet is still on the camera's hotspot.
        AppRun.click(two, R.id.btn_back_to_home);
        AppRun.click(one, R.id.btn_back_to_home);
        // For a second of wall-clock time, pending work keeps running, and step one must not
        // finish while the home network is away.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            AppRun.waitFor(() -> true);
            assertFalse(one.isFinishing());
        }
        onWifi("HomeNet");
        // Back on home Wi-Fi, a fresh sticky broadcast is sent; step one must then finish.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(change);
        AppRun.waitFor(one::isFinishing);
        // The app must have logged in again, as its login status shows.
        assertEquals("com.velravik.video.pad.AUTHOR", App.getInstance().getLoginStatus());
    }

    @Test
    public void offlineCameraWifiRedoneFromMore() {
        reset("1001000108", "cam108pass");
        onWifi("HomeNet");
        MainActivity m = AppRun.login("redo8@example.com", "redo8pw");
        AppRun.waitFor(() -> m.getFragmentManager().findFragmentById(R.id.layout_main_container)
                instanceof MainDeviceFragment);
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        // Waits for at least two rows, because the camera held below is at position 1.
        AppRun.waitFor(() -> list.getChildCount() > 1);
        // Calls the long-click listener directly to open the row's "more" popup.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        TextView setting = (TextView) shadowOf(m.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_main_device_more_setting);
        // The popup's network-setting entry is checked by its text before it is tapped.
        assertEquals(m.getString(R.string.net_setting), setting.getText().toString());
        setting.performClick();
        DeviceAddAirLinkActivity air = airLink(AppRun.next(m, DeviceAddTypeActivity.class));
        // Redoing Wi-Fi for an owned camera ends on the AirLink screen itself, with RESULT_OK and
        // the online toast, instead of going on to naming.
        AppRun.waitFor(air::isFinishing);
        assertTrue(ShadowToast.showedToast(air.getString(R.string.add_device_has_online)));
        assertEquals(RESULT_OK, shadowOf(air).getResultCode());
    }
}
