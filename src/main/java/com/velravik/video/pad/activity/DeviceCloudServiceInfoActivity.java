/*
 * Shows one device's cloud storage order from values in the launching intent: the package name,
 * the length in months and the date range. The renew and upgrade buttons pass the same order
 * details on to their own screens. Both get the order id and start time; renew also gets the
 * length, and upgrade also gets the expiry.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.sdk.platform.entity.CloudService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The device's current cloud storage order, with the way on to renew or upgrade it.
 */
public class DeviceCloudServiceInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the intent extras; startActivity and onCreate must use the same ones.
     */
    private static final String EXTRA_CLOUD_SERVICE_TYPE = "service_type";
    private static final String EXTRA_DEVICE_ID = "device_id";
    private static final String EXTRA_CHAN_NO = "chan_no";
    private static final String EXTRA_ORDER_ID = "order_id";
    /** Length of the order in days. */
    private static final String EXTRA_TIME_LEN = "time_len";
    /** Start and expiry in UNIX seconds. */
    private static final String EXTRA_START_TIME = "start_time";
    private static final String EXTRA_EXPIRE_TIME = "expire_time";

    private CloudService mServiceType;
    private String mDevId;
    private int mChanNo;
    private String mOrderId;
    private int mTimeLen;
    private long mStartTime;
    private long mExpireTime;

    /**
     * Packs every extra that onCreate reads; the defaults in onCreate apply only when an extra is
     * missing.
     */
    public static void startActivity(Activity context, CloudService serviceType, String devId, int chanNo,
            String orderId, int timeLen, long startTime, long expireTime) {
        Intent intent = new Intent(context, DeviceCloudServiceInfoActivity.class);
        intent.putExtra(EXTRA_CLOUD_SERVICE_TYPE, serviceType);
        intent.putExtra(EXTRA_DEVICE_ID, devId);
        intent.putExtra(EXTRA_CHAN_NO, chanNo);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_TIME_LEN, timeLen);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_EXPIRE_TIME, expireTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_device_cloud_service_info);

        Intent intent = getIntent();
        // Read back as Serializable and cast, so the extra must hold a CloudService as
        // startActivity puts it.
        mServiceType = (CloudService) intent.getSerializableExtra(EXTRA_CLOUD_SERVICE_TYPE);
        mDevId = intent.getStringExtra(EXTRA_DEVICE_ID);
        // Channel 1 is used when the extra is missing.
        mChanNo = intent.getIntExtra(EXTRA_CHAN_NO, 1);
        mOrderId = intent.getStringExtra(EXTRA_ORDER_ID);
        mTimeLen = intent.getIntExtra(EXTRA_TIME_LEN, 0);
        mStartTime = intent.getLongExtra(EXTRA_START_TIME, 0);
        mExpireTime = intent.getLongExtra(EXTRA_EXPIRE_TIME, 0);

        findViewById(R.id.btn_back_to_home).setOnClickListener(this);
        findViewById(R.id.cloud_service_info_renew_btn).setOnClickListener(this);
        findViewById(R.id.cloud_service_info_update_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_function)).setText(
                ColorString.getString(Color.WHITE, getString(R.string.cloud_service_info_title)));

        // Dates are formatted in the device's default time zone. The months shown are whole days
        // over 30 with the rest dropped, so 90 days shows 3 and 45 shows 1. The times are seconds,
        // hence the multiplication by 1000 to get milliseconds for Date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        ((TextView) findViewById(R.id.cloud_service_info_package_tv)).setText(mServiceType.getName());
        ((TextView) findViewById(R.id.cloud_service_info_time_len_tv)).setText(
                mTimeLen / 30 + getString(R.string.cloud_service_month));
        ((TextView) findViewById(R.id.cloud_service_info_used_range_tv)).setText(
                dateFormat.format(new Date(mStartTime * 1000)) + "-" + dateFormat.format(new Date(mExpireTime * 1000)));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Slides back the way the screen came in; the title bar's back button reuses this method.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_to_home:
                onBackPressed();
                break;
            case R.id.cloud_service_info_renew_btn:
                // Renewal builds on the current order, so it carries the order id, the length in
                // days and the start time.
                DeviceCloudServiceRenewActivity.startActivity(context, mDevId, mChanNo, mServiceType,
                        mTimeLen, mStartTime, mOrderId);
                break;
            case R.id.cloud_service_info_update_btn:
                // Upgrade carries the current order's start and expiry.
                DeviceCloudServiceUpdateActivity.startActivity(context, mServiceType, mDevId, mChanNo,
                        mOrderId, mStartTime, mExpireTime);
                break;
        }
    }
}
