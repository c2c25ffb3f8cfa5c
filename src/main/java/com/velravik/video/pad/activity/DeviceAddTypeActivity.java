/*
 * Lets the user pick how a device joins the network (sound wave, AP or AirLink) and hands the
 * device id, device type and open mode on to the chosen screen. startActivityForResult packs these
 * as extras, onCreate reads them back and sets the title from the open mode, and onClick sends
 * each button to its own launch helper. When a launched screen reports RESULT_OK, this screen also
 * finishes with RESULT_OK, so the success reaches whoever opened it.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.sdk.platform.constant.DeviceType;

public class DeviceAddTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the open mode; ADD_DEVICE and NETWORK_SETTING are its two values, and
     * the mode is forwarded unchanged to every next screen.
     */
    public static final String OPEN_TYPE = "open_type";
    public static final int ADD_DEVICE = 0;
    public static final int NETWORK_SETTING = 1;

    private String mDeviceId;
    private DeviceType mDeviceType;
    private int mOpenType;

    private Button voiceBtn;
    private Button apBtn;
    private Button airLinkBtn;

    private ImageButton mBackBtn;
    private TextView mTitleTv;

    /**
     * Puts the device id, device type and open mode into the intent as extras, and always starts
     * with request code 1.
     */
    public static void startActivityForResult(Activity fromActivity, String deviceId, DeviceType deviceType, int openType) {
        Intent intent = new Intent(fromActivity, DeviceAddTypeActivity.class);
        intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
        intent.putExtra("com.velravik.video.pad.DEVICE_TYPE", deviceType);
        intent.putExtra(OPEN_TYPE, openType);
        fromActivity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_add_type);

        voiceBtn = (Button) findViewById(R.id.dev_add_voice_btn);
        apBtn = (Button) findViewById(R.id.dev_add_ap_btn);
        airLinkBtn = (Button) findViewById(R.id.dev_add_airlink_btn);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
        mTitleTv = (TextView) findViewById(R.id.title_function);
        mTitleTv.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);
        // If the extra is missing, the mode falls back to ADD_DEVICE; any value other than
        // ADD_DEVICE, e.g. 1, shows the network-setting title instead.
        mOpenType = getIntent().getIntExtra(OPEN_TYPE, ADD_DEVICE);
        mTitleTv.setText(ColorString.getString(Color.WHITE, getString(mOpenType == ADD_DEVICE ? R.string.add_device : R.string.net_setting)));
        mBackBtn.setOnClickListener(this);

        voiceBtn.setOnClickListener(this);
        apBtn.setOnClickListener(this);
        airLinkBtn.setOnClickListener(this);

        mDeviceId = getIntent().getStringExtra("com.velravik.video.pad.DEVICE_ID");
        // The id and type are only read by the click helpers, so they are stored as given, null
        // included, and passed on unchanged.
        mDeviceType = (DeviceType) getIntent().getSerializableExtra("com.velravik.video.pad.DEVICE_TYPE");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        // Returns false for every key, including back after the screen has been finished.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three setup screens are started with request code 1, so an OK from any of them
        // closes this screen with OK as well.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_add_voice_btn:
                onClickSound();
                break;

            case R.id.dev_add_ap_btn:
                onClickAp();
                break;

            case R.id.dev_add_airlink_btn:
                onClickAirLink();
                break;

            case R.id.btn_back_to_home:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;

            default:
                break;
        }
    }

    private void onClickAp() {
        // The AP screen takes the device id before the type, while the sound-wave and AirLink
        // screens take the type first.
        DeviceApStepOneActivity.startActivityForResult(context, 1, mDeviceId, mDeviceType, mOpenType);
    }

    /**
     * 调用声波配网
     */
    private void onClickSound() {
        DeviceConnSettingActivity.startActivityForResult(context, 1, DeviceConnSettingActivity.TYPE_FROM_VOICE, mDeviceType, mDeviceId, mOpenType);
    }

    /**
     * 调用AirLink配网
     */
    private void onClickAirLink() {
        DeviceConnSettingActivity.startActivityForResult(context, 1, DeviceConnSettingActivity.TYPE_FROM_AIRLINK, mDeviceType, mDeviceId, mOpenType);
    }
}
