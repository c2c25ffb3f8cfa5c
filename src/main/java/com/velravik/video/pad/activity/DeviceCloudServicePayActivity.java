/*
 * Shows the chosen package, days and price. The pay button first creates the order on the platform
 * and then pays it through PayAgent. The platform's order id is kept in mNewOrderId, so a click
 * after a failed payment pays that same order instead of creating another. The pay type only
 * chooses the title; the order request differs only by whether a current order id came in.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velravik.billing.PayAgent;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.entity.CloudService;
import com.velravik.video.sdk.platform.entity.DeviceChannel;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;
import com.velravik.video.sdk.platform.entity.Price;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.CreateCloudServiceOrderResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.text.DecimalFormat;

/**
 * Pays for a cloud storage package: the order is created on the platform (for a renewal or an
 * upgrade, on top of the current order) and then paid through the payment provider.
 */
public class DeviceCloudServicePayActivity extends BaseActivity implements View.OnClickListener,
        PlatformResultHandler {

    /** 10 opens a service, 11 upgrades and 12 renews the current order. */
    private static final String EXTRA_PAY_TYPE = "pay_type";
    /**
     * Keys for the intent extras, shared by startActivity and onCreate.
     */
    private static final String EXTRA_DEVICE_ID = "device_id";
    private static final String EXTRA_CHAN_NO = "chan_no";
    /** The current order, "" when a service is opened. */
    private static final String EXTRA_ORDER_ID = "order_id";
    private static final String EXTRA_SERVICE_ID = "service_id";
    private static final String EXTRA_SERVICE_NAME = "service_name";
    private static final String EXTRA_DAYS = "days";
    private static final String EXTRA_COUNTRY = "country";
    private static final String EXTRA_PRICE = "price";

    private String mDevId;
    private int mChanNo;
    private String mOrderId;
    private int mServiceId;
    private String mServiceName;
    private int mDays;
    private Country mCountry;
    private Price mPrice;
    /** The order created here, paid for by the pay button. */
    private String mNewOrderId;
    private ProgressDialog mWaitProgressDialog;

    /**
     * Country and Price travel as Serializable extras and are cast back in onCreate.
     */
    public static void startActivity(Activity context, int payType, String devId, int chanNo, String orderId,
            int serviceTypeId, String serviceTypeName, int days, Country country, Price price) {
        Intent intent = new Intent(context, DeviceCloudServicePayActivity.class);
        intent.putExtra(EXTRA_PAY_TYPE, payType);
        intent.putExtra(EXTRA_DEVICE_ID, devId);
        intent.putExtra(EXTRA_CHAN_NO, chanNo);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_SERVICE_ID, serviceTypeId);
        intent.putExtra(EXTRA_SERVICE_NAME, serviceTypeName);
        intent.putExtra(EXTRA_DAYS, days);
        intent.putExtra(EXTRA_COUNTRY, country);
        intent.putExtra(EXTRA_PRICE, price);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_device_cloud_service_pay);

        Intent intent = getIntent();
        // A missing pay type falls back to 10, an opening.
        int payType = intent.getIntExtra(EXTRA_PAY_TYPE, 10);
        mDevId = intent.getStringExtra(EXTRA_DEVICE_ID);
        mChanNo = intent.getIntExtra(EXTRA_CHAN_NO, 1);
        mOrderId = intent.getStringExtra(EXTRA_ORDER_ID);
        mServiceId = intent.getIntExtra(EXTRA_SERVICE_ID, 0);
        mServiceName = intent.getStringExtra(EXTRA_SERVICE_NAME);
        mDays = intent.getIntExtra(EXTRA_DAYS, 0);
        mCountry = (Country) intent.getSerializableExtra(EXTRA_COUNTRY);
        mPrice = (Price) intent.getSerializableExtra(EXTRA_PRICE);

        findViewById(R.id.btn_back_to_home).setOnClickListener(this);
        findViewById(R.id.cloud_service_pay_btn).setOnClickListener(this);
        // 11 shows the upgrade title and 12 the renew title; any other value, 10 included, shows
        // the open title.
        int title = payType == 11 ? R.string.cloud_service_update
                : payType == 12 ? R.string.cloud_service_renew : R.string.cloud_service_open;
        ((TextView) findViewById(R.id.title_function)).setText(ColorString.getString(Color.WHITE, getString(title)));
        ((TextView) findViewById(R.id.cloud_service_pay_package_tv)).setText(mServiceName);
        ((TextView) findViewById(R.id.cloud_service_pay_days_tv)).setText(
                getString(R.string.cloud_service_pay_days, mDays));
        ((TextView) findViewById(R.id.cloud_service_pay_price_tv)).setText(
                new DecimalFormat("0.00").format(mPrice.getMoney()) + mPrice.getCurrency());
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_to_home:
                onBackPressed();
                break;
            case R.id.cloud_service_pay_btn:
                // The first click creates the order, and onSuccess then pays it at once; later
                // clicks go straight to payment.
                if (mNewOrderId == null) {
                    requestCreateOrder();
                } else {
                    pay();
                }
                break;
        }
    }

    private void requestCreateOrder() {
        // Only the id and name are filled in, from the values passed by the previous screen.
        CloudService service = new CloudService();
        service.setId(mServiceId);
        service.setName(mServiceName);
        HistoryCloudOrder currentOrder = null;
        // A current order is sent only when an order id came in; with an empty or missing id it
        // stays null.
        if (!TextUtils.isEmpty(mOrderId)) {
            currentOrder = new HistoryCloudOrder();
            currentOrder.setOrderId(mOrderId);
        }
        // The dialog cannot be cancelled, which keeps the button from being pressed again while
        // the order is created.
        showWaitProgressDialog();
        // Request id 1 is fixed; this screen sends no other platform request, so its replies need
        // no id check.
        Velravik.getSession().createCloudServiceOrder(1, new DeviceChannel(mDevId, mChanNo), currentOrder,
                service, mDays, mCountry, this);
    }

    /**
     * The order stays unpaid on the platform unless the provider reports the payment done.
     */
    private void pay() {
        // On success the screen closes; on failure mNewOrderId is kept for the next try.
        if (PayAgent.pay(mNewOrderId, mPrice.getMoney())) {
            ToastUtil.showToast(R.string.cloud_service_pay_success);
            finish();
        } else {
            ToastUtil.showToast(R.string.cloud_service_pay_failed);
        }
    }

    private void showWaitProgressDialog() {
        if (mWaitProgressDialog == null) {
            mWaitProgressDialog = new ProgressDialog(context);
            mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mWaitProgressDialog.setIndeterminate(true);
            mWaitProgressDialog.setCancelable(false);
            mWaitProgressDialog.setMessage(getString(R.string.wait));
        }
        if (!mWaitProgressDialog.isShowing()) {
            mWaitProgressDialog.show();
        }
    }

    private void dismissWaitProgressDialog() {
        if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
            mWaitProgressDialog.dismiss();
        }
    }

    /**
     * Every success here is the reply to the create-order request, hence the cast without a
     * command check.
     */
    @Override
    public void onSuccess(PlatformResult result) {
        dismissWaitProgressDialog();
        // Payment follows straight away, with no further click.
        mNewOrderId = ((CreateCloudServiceOrderResult) result).getOrderId();
        pay();
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        dismissWaitProgressDialog();
        // The platform's error code becomes a message; mNewOrderId stays null, so the next click
        // asks for a new order.
        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException exception) {
        dismissWaitProgressDialog();
        // Network and HTTP errors go to the shared handler, which is given this screen's context.
        new HttpExceptionHandler(context).handler(exception);
    }
}
