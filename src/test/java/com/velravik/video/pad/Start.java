package com.velravik.video.pad;

import com.velravik.video.pad.activity.IdentifyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the stand-ins, then the launcher screen; saves target/screen.png and prints its texts. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        stubs.PlatformServer.addAccount("demo@example.com", "demo123", "1001000001", "1001000002");
    }

    @Test
    public void start() throws Exception {
        IdentifyActivity a = AppRun.start();
        AppRun.screenshot(a, "target/screen.png");
        System.out.println(AppRun.texts(a));
    }
}
