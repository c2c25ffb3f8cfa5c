package com.velravik.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.AppRun;
import com.velravik.video.pad.fragment.LiveVideoFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.PlatformServer;

/** Cloud service of a camera, from the main screen's "more" menu and the manager's consumption tab. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {
    /**
     * Order ids returned by addOrder; the consumption test expects each at the start of its row's
     * texts.
     */
    private static String paid, unpaid;

    /**
     * Runs once for the class, so all tests share the one account and the three orders made here.
     */
    @BeforeClass
    public static void hosts() throws Exception {
        AppRun.hosts();
        PlatformServer.addAccount("cleo@example.com", "cloud123", "1001000113", "1001000114", "1001000115");
        paid = PlatformServer.addOrder("1001000114", 1, 1, 30, true);
        PlatformServer.addOrder("1001000115", 1, 2, 30, true);
        unpaid = PlatformServer.addOrder("1001000113", 1, 2, 30, false);
    }

    @Test
    public void noOrderOpensTheServiceWithPlatformPrices() {
        DeviceCloudServiceOpenActivity o = AppRun.next(cloudService(0), DeviceCloudServiceOpenActivity.class);
        // The price starts at 10.00CNY, the seek bar's first stop.
        AppRun.waitFor(() -> text(o, R.id.cloud_service_package_price_tv).equals("10.00CNY"));
        // Both packages are listed, one per line.
        assertTrue(AppRun.texts(o).contains("7-day cloud recording\n30-day cloud recording\n"));
        // Stop 2 of 12 gives 30.00CNY and 90 days on the pay screen, consistent with stop i
        // meaning i + 1 months at 10.00CNY each.
        slide(o.findViewById(R.id.cloud_service_package_time_seekbar), 2, 12);
        AppRun.waitFor(() -> text(o, R.id.cloud_service_package_price_tv).equals("30.00CNY"));
        pay(o);
        DeviceCloudServicePayActivity p = AppRun.next(o, DeviceCloudServicePayActivity.class);
        assertEquals("7-day cloud recording", text(p, R.id.cloud_service_pay_package_tv));
        assertEquals("90 days", text(p, R.id.cloud_service_pay_days_tv));
        assertEquals("30.00CNY", text(p, R.id.cloud_service_pay_price_tv));
    }

    @Test
    public void payingLeavesTheOrderUnpaid() {
        MainActivity m = cloudService(0);
        DeviceCloudServiceOpenActivity o = AppRun.next(m, DeviceCloudServiceOpenActivity.class);
        AppRun.waitFor(() -> text(o, R.id.cloud_service_package_price_tv).equals("10.00CNY"));
        pay(o);
        DeviceCloudServicePayActivity p = AppRun.next(o, DeviceCloudServicePayActivity.class);
        AppRun.click(p, R.id.cloud_service_pay_btn);
        AppRun.waitFor(() -> "Not paid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(p.isFinishing());
        AppRun.click(p, R.id.btn_back_to_home);
        AppRun.click(o, R.id.btn_back_to_home);
        // After backing out twice, the menu must still lead to the open screen, so the unpaid
        // attempt does not count as a service.
        menu(m).findViewById(R.id.tv_main_device_more_cloud_service).performClick();
        AppRun.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        AppRun.next(m, DeviceCloudServiceOpenActivity.class);
    }

    @Test
    public void moreMenuOpensTheServiceOfThePlayingCameraAfterAnotherRowWasHeld() {
        MainActivity m = PlaybackTest.live("cleo@example.com", "cloud123", 0);
        ListView list = (ListView) m.findViewById(R.id.lv_main_device_list);
        // Holding row 2 opens its own popup, which is dismissed unused.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        menu(m).findViewById(R.id.tv_main_device_more_cloud_service).performClick();
        AppRun.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        LiveVideoFragment live = (LiveVideoFragment) m.getFragmentManager().findFragmentById(R.id.layout_main_device_live_video_0);
        // The bottom menu must target the camera playing in the first frame, not the row held just
        // before.
        assertEquals(live.getCurrentDevice().getDeviceId(), shadowOf(m).peekNextStartedActivity().getStringExtra("device_id"));
    }

    @Test
    public void orderLeadsToRenewWithPriceOfTheMonthsPicked() {
        DeviceCloudServiceInfoActivity i = AppRun.next(cloudService(1), DeviceCloudServiceInfoActivity.class);
        assertEquals("7-day cloud recording", text(i, R.id.cloud_service_info_package_tv));
        // The expected text is "1 months", exactly as the screen shows it.
        assertEquals("1 months", text(i, R.id.cloud_service_info_time_len_tv));
        AppRun.click(i, R.id.cloud_service_info_renew_btn);
        DeviceCloudServiceRenewActivity r = AppRun.next(i, DeviceCloudServiceRenewActivity.class);
        AppRun.waitFor(() -> text(r, R.id.cloud_service_package_price_tv).equals("10.00CNY"));
        // Stop 5 gives 60.00CNY and 180 days: six months at 10.00CNY, counted as 30 days each.
        slide(r.findViewById(R.id.cloud_service_package_time_seekbar), 5, 12);
        AppRun.waitFor(() -> text(r, R.id.cloud_service_package_price_tv).equals("60.00CNY"));
        TextView about = (TextView) r.findViewById(R.id.cloud_service_about_us_text);
        ((Spanned) about.getText()).getSpans(0, about.length(), ClickableSpan.class)[0].onClick(about);
        AppRun.next(r, RegistVelravikProtocalActivity.class);
        pay(r);
        DeviceCloudServicePayActivity p = AppRun.next(r, DeviceCloudServicePayActivity.class);
        assertEquals("180 days", text(p, R.id.cloud_service_pay_days_tv));
        assertEquals("60.00CNY", text(p, R.id.cloud_service_pay_price_tv));
    }

    @Test
    public void upgradeCostsTheRestOfTheTerm() {
        DeviceCloudServiceInfoActivity i = AppRun.next(cloudService(1), DeviceCloudServiceInfoActivity.class);
        AppRun.click(i, R.id.cloud_service_info_update_btn);
        DeviceCloudServiceUpdateActivity u = AppRun.next(i, DeviceCloudServiceUpdateActivity.class);
        ListView packages = (ListView) u.findViewById(R.id.cloud_service_update_package_info_listview);
        // The list is filled asynchronously; two packages are expected.
        AppRun.waitFor(() -> packages.getChildCount() == 2);
        String left = text(u, R.id.cloud_service_update_time_used_remaind_time_tv);
        assertEquals("29 days left", left);
        // Picks the second package, the 30-day one, as the pay screen then shows.
        packages.getChildAt(1).findViewById(R.id.item_package_select_btn).performClick();
        // 19.33 agrees with (30.00 - 10.00) x 29 / 30 = 19.333, the price gap between the packages
        // for the days left.
        AppRun.waitFor(() -> text(u, R.id.cloud_service_package_price_difference_tv).equals("19.33CNY"));
        pay(u);
        DeviceCloudServicePayActivity p = AppRun.next(u, DeviceCloudServicePayActivity.class);
        assertEquals("30-day cloud recording", text(p, R.id.cloud_service_pay_package_tv));
        // The pay screen's days must equal the days left, e.g. "29 days left" becomes "29 days".
        assertEquals(left.replace(" left", ""), text(p, R.id.cloud_service_pay_days_tv));
    }

    @Test
    public void upgradeRefusesLowerAndSamePackages() {
        DeviceCloudServiceInfoActivity i = AppRun.next(cloudService(2), DeviceCloudServiceInfoActivity.class);
        AppRun.click(i, R.id.cloud_service_info_update_btn);
        DeviceCloudServiceUpdateActivity u = AppRun.next(i, DeviceCloudServiceUpdateActivity.class);
        ListView packages = (ListView) u.findViewById(R.id.cloud_service_update_package_info_listview);
        AppRun.waitFor(() -> packages.getChildCount() == 2);
        // For this camera the first package's button is disabled and the second is enabled.
        assertFalse(packages.getChildAt(0).findViewById(R.id.item_package_select_btn).isEnabled());
        assertTrue(packages.getChildAt(1).findViewById(R.id.item_package_select_btn).isEnabled());
        pay(u);
        // Paying without picking a different package brings only the toast.
        assertEquals("Please choose a different package.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consumptionRecordsBetweenTwoDates() {
        MainActivity m = AppRun.login("cleo@example.com", "cloud123");
        AppRun.click(m, R.id.layout_account_info);
        ManagerActivity a = AppRun.next(m, ManagerActivity.class);
        AppRun.click(a, R.id.consume_record_tab);
        AppRun.click(a, R.id.consume_query_btn);
        ListView rows = (ListView) a.findViewById(R.id.consume_record_listview);
        // Waits for at least the paid and the unpaid rows.
        AppRun.waitFor(() -> rows.getChildCount() >= 2);
        String texts = AppRun.texts(a);
        // Each row lists order id, package, price, and paid state, one per line; the full text is
        // the failure message.
        assertTrue(texts, texts.contains(paid + "\n7-day cloud recording\n10.0CNY\nPaid\n"));
        assertTrue(texts, texts.contains(unpaid + "\n30-day cloud recording\n30.0CNY\nNot paid\n"));

        Calendar day = Calendar.getInstance();
        AppRun.click(a, R.id.consume_start_time_select_btn);
        PlaybackTest.pickDay(day.getTime());
        // The start is today and the end is yesterday, so the query must be refused with a toast.
        day.add(Calendar.DAY_OF_MONTH, -1);
        AppRun.click(a, R.id.consume_end_time_select_btn);
        PlaybackTest.pickDay(day.getTime());
        AppRun.click(a, R.id.consume_query_btn);
        assertEquals("The start date must not be after the end date.", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in and taps "cloud service" in the "more" menu of the list's row playing in the first frame. */
    private static MainActivity cloudService(int row) {
        // PlaybackTest.live logs in and puts the given row's camera in the first frame.
        MainActivity m = PlaybackTest.live("cleo@example.com", "cloud123", row);
        menu(m).findViewById(R.id.tv_main_device_more_cloud_service).performClick();
        // The menu item opens its screen asynchronously; the caller takes it with AppRun.next.
        AppRun.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        return m;
    }

    private static View menu(MainActivity m) {
        // The bottom "more" button opens a popup; its content view is returned so entries can be
        // tapped.
        AppRun.click(m, R.id.layout_main_device_bottom_more);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Agrees to the service agreement and taps OK. */
    private static void pay(Activity a) {
        ((CheckBox) a.findViewById(R.id.cloud_service_about_us_agree_checkbox)).setChecked(true);
        // The checkbox is ticked first; the tests show OK without it being ticked is not needed.
        AppRun.click(a, R.id.cloud_service_ok_btn);
    }

    private static String text(Activity a, int id) {
        // Reads the shown text of the TextView with that id on the given screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Slides a seek bar of n stops to stop i and lets go. */
    private static void slide(View bar, int i, int n) {
        // x lies inside the padded track at i / (n - 1) of its width; for i = 2 and n = 12 that is
        // 2/11 of the way. The float divisor avoids integer truncation.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * i / (n - 1f);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and at mid-height, make one tap that the bar
        // takes as a jump to that stop.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
