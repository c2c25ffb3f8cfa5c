/*
 * Loads the list of cloud packages, shows one radio button per package and a slider of 1 to 12
 * months, and fetches a price whenever the package or length changes. The choice lives in
 * mSelectedService and mSelectedTimeOfDay. Each price request clears mSelectedPriceInfo and raises
 * mReqIdToGetPrice, and only the reply with the matching id fills the price. Confirming needs the
 * agreement box ticked and a price in hand; it then hands package, days and price to the pay
 * screen as an opening, pay type 10. If the package list fails, the screen closes.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.comboseekbar.ComboSeekBar;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CloudService;
import com.velravik.video.sdk.platform.entity.Price;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudServicePriceResult;
import com.velravik.video.sdk.platform.result.GetCloudServicesResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens cloud storage for a device without an order: pick a package and a number of months, see
 * the price, agree to the service agreement and go on to pay.
 */
public class DeviceCloudServiceOpenActivity extends BaseActivity implements PlatformResultHandler,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private static final String EXTRA_DEVICE_ID = "device_id";
    private static final String EXTRA_CHAN_NO = "chan_no";

    private String mDevId;
    private int mChanNo;

    private RadioGroup mPackageGroup;
    private TextView mPriceTv;
    private ProgressBar mWaitPriceProgress;
    private Button mReqPriceAgainBtn;
    private CheckBox mAgreeCheckBox;
    private ProgressDialog mWaitProgressDialog;

    /**
     * Labels of the month slider; position n holds the text of n + 1.
     */
    private ArrayList<String> timeStrList = new ArrayList<String>();
    private CloudService mSelectedService;
    /** The chosen length in days (months × 30). */
    private int mSelectedTimeOfDay = 30;
    /** Raised before every price request so that only the reply to the latest one is used. */
    private int mReqIdToGetPrice;
    /**
     * Null while a price is loading or after a request has failed; this blocks the OK button and
     * lets showPrice show the retry button.
     */
    private Price mSelectedPriceInfo;

    public static void startActivity(Activity context, String devId, int chanNo) {
        Intent intent = new Intent(context, DeviceCloudServiceOpenActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, devId);
        intent.putExtra(EXTRA_CHAN_NO, chanNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_device_cloud_service_open);
        mDevId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        // Channel 1 is assumed when the extra is missing.
        mChanNo = getIntent().getIntExtra(EXTRA_CHAN_NO, 1);

        mPackageGroup = (RadioGroup) findViewById(R.id.cloud_service_open_package_group);
        ComboSeekBar timeSeekbar = (ComboSeekBar) findViewById(R.id.cloud_service_package_time_seekbar);
        mPriceTv = (TextView) findViewById(R.id.cloud_service_package_price_tv);
        mWaitPriceProgress = (ProgressBar) findViewById(R.id.cloud_service_price_progress);
        mReqPriceAgainBtn = (Button) findViewById(R.id.cloud_service_price_req_price_again_btn);
        mAgreeCheckBox = (CheckBox) findViewById(R.id.cloud_service_about_us_agree_checkbox);

        findViewById(R.id.btn_back_to_home).setOnClickListener(this);
        findViewById(R.id.cloud_service_ok_btn).setOnClickListener(this);
        mReqPriceAgainBtn.setOnClickListener(this);
        mPackageGroup.setOnCheckedChangeListener(this);
        ((TextView) findViewById(R.id.title_function)).setText(
                ColorString.getString(Color.WHITE, getString(R.string.cloud_service_open)));

        // The items "1" to "12" are numbers of months, as in the renew screen.
        for (int i = 1; i < 13; i++) {
            timeStrList.add(String.valueOf(i));
        }
        timeSeekbar.setColor(getResources().getColor(R.color.actionbar_blue));
        timeSeekbar.setAdapter(timeStrList);
        // Choosing a month calls onItemClick, which asks for a new price.
        timeSeekbar.setOnItemClickListener(this);
        initAboutUsTv();

        // The dialog cannot be cancelled and holds the screen until the package list arrives;
        // onSuccess and onFailure both close it.
        showWaitProgressDialog();
        // Request id 1 is fixed here; the list reply is told apart from price replies by its
        // command, not its id.
        Velravik.getSession().getCloudServices(1, this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Builds the agreement line as the agree text followed by the service-agreement link in
     * parentheses; the whole link is blue, underlined and opens the agreement screen.
     */
    private void initAboutUsTv() {
        TextView aboutUsTv = (TextView) findViewById(R.id.cloud_service_about_us_text);
        SpannableString spanStr = new SpannableString(getString(R.string.cloud_service_package_velravik_service));
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(context, RegistVelravikProtocalActivity.class));
            }
        }, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        aboutUsTv.setMovementMethod(LinkMovementMethod.getInstance());
        aboutUsTv.append(getString(R.string.cloud_service_package_about_us_agree));
        aboutUsTv.append(" (");
        aboutUsTv.append(spanStr);
        aboutUsTv.append(")");
    }

    /**
     * Created once and reused; setCancelable(false) keeps the back key from closing it while a
     * request runs.
     */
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
     * One radio button per package; the first one is chosen, which asks for its price.
     */
    private void initPackageGroup(List<CloudService> services) {
        for (CloudService service : services) {
            RadioButton button = new RadioButton(this);
            // Each button needs its own id, because the group checks by id and onCheckedChanged
            // finds the button through the checked id.
            button.setId(View.generateViewId());
            button.setText(service.getName());
            // The tag carries the service itself back to onCheckedChanged.
            button.setTag(service);
            mPackageGroup.addView(button);
        }
        // Called only with a non-empty list; checking the first child fires onCheckedChanged and
        // so the first price request.
        mPackageGroup.check(mPackageGroup.getChildAt(0).getId());
    }

    /**
     * Does nothing until a package is chosen, so moving the slider before the list arrives only
     * stores the days for the first request.
     */
    private void requestSelectedPrice() {
        if (mSelectedService != null) {
            // Clearing the old price before asking again keeps OK from going on with the price of
            // the previous choice.
            mSelectedPriceInfo = null;
            mPriceTv.setText("");
            mWaitPriceProgress.setVisibility(View.VISIBLE);
            mPriceTv.setVisibility(View.INVISIBLE);
            mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
            // The pre-increment makes this the latest request. With two quick changes the ids are
            // 1 and 2, so a late reply carrying 1 no longer matches and is dropped.
            Velravik.getSession().getCloudServicePrice(++mReqIdToGetPrice, mSelectedService,
                    mSelectedTimeOfDay, Country.CHINA, this);
        }
    }

    /**
     * Called when the latest request ends; a null price, after a failure or from an empty reply,
     * shows the retry button instead of text.
     */
    private void showPrice() {
        mWaitPriceProgress.setVisibility(View.INVISIBLE);
        if (mSelectedPriceInfo == null) {
            mPriceTv.setVisibility(View.INVISIBLE);
            mReqPriceAgainBtn.setVisibility(View.VISIBLE);
        } else {
            mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
            mPriceTv.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("0.00");
            // Always two decimals followed by the currency text, so a money value of 12.5 shows as
            // 12.50 with the currency after it.
            mPriceTv.setText(df.format(mSelectedPriceInfo.getMoney()) + mSelectedPriceInfo.getCurrency());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mSelectedService = (CloudService) group.findViewById(checkedId).getTag();
        requestSelectedPrice();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label text gives the month count: position 2 holds "3", which gives 90 days.
        mSelectedTimeOfDay = Integer.valueOf(timeStrList.get(position)) * 30;
        requestSelectedPrice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_to_home:
                onBackPressed();
                break;
            case R.id.cloud_service_price_req_price_again_btn:
                requestSelectedPrice();
                break;
            case R.id.cloud_service_ok_btn:
                // The agreement is checked before the price, so when both are missing the
                // agreement toast is the one shown.
                if (!mAgreeCheckBox.isChecked()) {
                    ToastUtil.showToast(R.string.cloud_service_read_velravik_service_alert);
                } else if (mSelectedPriceInfo == null) {
                    ToastUtil.showToast(R.string.cloud_service_get_price_alert);
                } else {
                    // Pay type 10 is an opening, so no current order id is passed.
                    DeviceCloudServicePayActivity.startActivity(context, 10, mDevId, mChanNo, "",
                            mSelectedService.getId(), mSelectedService.getName(), mSelectedTimeOfDay,
                            Country.CHINA, mSelectedPriceInfo);
                }
                break;
        }
    }

    @Override
    public void onSuccess(PlatformResult result) {
        PlatformCmd cmd = result.getRequestCommand();
        // An empty or missing package list is treated like a failure and closes the screen.
        if (cmd == PlatformCmd.getCloudServices) {
            dismissWaitProgressDialog();
            List<CloudService> services = ((GetCloudServicesResult) result).getCloudServices();
            if (services == null || services.isEmpty()) {
                ToastUtil.showToast(R.string.cloud_service_get_service_failed);
                finish();
            } else {
                initPackageGroup(services);
            }
        } else if (cmd == PlatformCmd.getCloudServicePrice && mReqIdToGetPrice == result.getRequestId()) {
            mSelectedPriceInfo = ((GetCloudServicePriceResult) result).getPrice();
            showPrice();
        }
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        // Platform errors and HTTP errors are handled the same way here.
        onFailure(result);
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException exception) {
        onFailure(result);
    }

    private void onFailure(PlatformResult result) {
        PlatformCmd cmd = result.getRequestCommand();
        if (cmd == PlatformCmd.getCloudServices) {
            dismissWaitProgressDialog();
            // Without packages the screen has nothing to offer, so it closes after the toast.
            ToastUtil.showToast(R.string.cloud_service_get_service_failed);
            finish();
        } else if (cmd == PlatformCmd.getCloudServicePrice && mReqIdToGetPrice == result.getRequestId()) {
            // mSelectedPriceInfo was cleared when the request went out, so this shows the retry
            // button.
            showPrice();
        }
    }
}
