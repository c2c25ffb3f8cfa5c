/*
 * Logs in as the owner of camera 1001000127 and waits until the main screen's texts show its id
 * with a province · city line right under it.
 */
package com.velravik.video.pad.utils;

import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PlatformServer;

/** The device list shows where each camera is, looked up by its IP. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("nora@example.com", "nora-pw", "1001000127");
    }

    @Test
    public void deviceRowShowsItsLocation() {
        MainActivity main = AppRun.login("nora@example.com", "nora-pw");
        // (?s) lets .* cross line breaks, so the id may sit anywhere in the texts, and any one of
        // the three place pairs passes.
        AppRun.waitFor(() -> AppRun.texts(main).matches("(?s).*1001000127\n(Beijing · Beijing|Shanghai · Shanghai|Guangdong · Guangzhou)\n.*"));
    }
}
