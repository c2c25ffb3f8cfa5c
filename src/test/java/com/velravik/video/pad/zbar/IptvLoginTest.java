package com.velravik.video.pad.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.AddDeviceTest;
import com.velravik.video.pad.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.IptvBridge;
import stubs.PlatformServer;

/** A TV box is logged into the account by scanning the QR code it shows. */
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
        AddDeviceTest.scan(z, text);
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
