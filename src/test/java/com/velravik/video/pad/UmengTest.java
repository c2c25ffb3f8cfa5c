package com.velravik.video.pad;

import static org.junit.Assert.assertTrue;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.ManagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.PlatformServer;

/** The store update check at start and usage analytics: what reaches the UMeng stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UmengTest {

    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("uma@example.com", "uma-pw");
    }

    /**
     * Returns the messages in log order; the list is empty if nothing was logged under the tag.
     */
    private static List<String> calls(String tag) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startAsksTheStoreForAnUpdate() {
        AppRun.start();
        List<String> calls = calls("UmengUpdateAgent");
        assertTrue(calls.contains("setDeltaUpdate true"));
        assertTrue(calls.contains("update com.velravik.video.hd.pad"));
    }

    @Test
    public void screensAreReportedToAnalytics() {
        MainActivity main = AppRun.login("uma@example.com", "uma-pw");
        AppRun.click(main, R.id.layout_account_info);
        AppRun.next(main, ManagerActivity.class);
        List<String> calls = calls("MobclickAgent");
        assertTrue(calls.contains("openActivityDurationTrack false"));
        // With automatic activity tracking off, each screen's start is expected as an explicit
        // onPageStart carrying its class name, with MainActivity also reporting onResume.
        assertTrue(calls.containsAll(List.of("onPageStart " + MainActivity.class.getName(),
                "onResume " + MainActivity.class.getName(), "onPageStart " + ManagerActivity.class.getName())));
    }
}
