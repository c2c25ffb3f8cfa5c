package com.velravik.video.pad.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.IptvBridge;
import stubs.PlatformServer;

/** N1: a TV box is logged into the account by scanning the QR code it shows. */
@RunWith(RobolectricTestRunner.class)
public class IptvLoginTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("ivy@example.com", "ivy-pw");
        IptvBridge.addBox("box-31");
    }

    /** The tablet plays its sounds (the scan screen's beep). */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The scan screen gets its preview surface; then the tablet's camera sees a QR code of the text. */
    private static ZbarScanActivity scan(String text) throws Exception {
        MainActivity main = AppRun.login("ivy@example.com", "ivy-pw");
        AppRun.click(main, R.id.btn_add_device);
        ZbarScanActivity z = AppRun.next(main, ZbarScanActivity.class);
        SurfaceView view = (SurfaceView) ((ViewGroup) z.findViewById(R.id.cameraPreview)).getChildAt(0);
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
        Camera camera = ReflectionHelpers.getField(z, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = size.height / 3;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            int x = i % size.width - (size.width - side) / 2;
            int y = i / size.width - (size.height - side) / 2;
            frame[i] = (byte) (x >= 0 && y >= 0 && x < side && y < side && qr.get(x, y) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return z;
    }

    @Test
    public void tvBoxIsLoggedIntoTheAccount() throws Exception {
        ZbarScanActivity z = scan("Velravik-IPTV:box-31");
        AppRun.waitFor(z::isFinishing);
        assertEquals("TV logged in.", ShadowToast.getTextOfLatestToast());
        assertTrue(IptvBridge.getAccount("box-31").startsWith("ivy@example.com "));
    }

    @Test
    public void unknownTvBoxFails() throws Exception {
        ZbarScanActivity z = scan("Velravik-IPTV:box-99");
        AppRun.waitFor(z::isFinishing);
        assertEquals("TV login failed.", ShadowToast.getTextOfLatestToast());
    }
}
