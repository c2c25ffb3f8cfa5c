/*
 * Collects the Wi-Fi name, password and IP settings that a device should use, then hands them on
 * in one of three ways chosen by the launch extra. For the voice and airlink flows it fills a
 * ConntionParam and opens the matching sender screen. For the AP flow it builds WifiInfo and
 * NetInfo, broadcasts them through Connection, and shows a spinner until the SDK result reaches
 * mHandler. The handler then either opens step four or shows a failure toast. mIpType is shared
 * between the type dialog, refreshUiWithIpType, inputVerification and stepToNextActivity, and
 * decides which fields are shown, required and sent.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.utils.PatternMatchUtil;
import com.velravik.video.pad.utils.VoiceConntionUtil;
import com.velravik.video.sdk.device.constant.DhcpType;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.NetInfo;
import com.velravik.video.sdk.device.entity.WifiInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.constant.DeviceType;

/**
 * 设备端设置网络连接界面.
 */
public class DeviceConnSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // UI
    private ImageButton mBackBtn;
    private TextView mTitleTv;

    /**
     * The row that opens the phone's Wi-Fi picker; its result comes back under request code 10.
     */
    private View mWlanSelectLayout;
    private TextView mWlanNameTv;
    private EditText mWlanPwdEdit;
    private CheckBox mWlanShowPwdCheck;

    /**
     * Rows for the manual IP fields. refreshUiWithIpType hides all five in automatic mode and
     * shows them in manual mode.
     */
    private View mIpTypeLayout;
    private View mIpAddressLayout;
    private View mSubnetMaskLayout;
    private View mGatewayLayout;
    private View mFirstDnsLayout;
    private View mSecDnsLayout;

    private TextView mIpTypeTv;
    private EditText mIpAddressEdit;
    private EditText mSubnetMaskEdit;
    private EditText mGatewayEdit;
    private EditText mFirstDnsEdit;
    private EditText mSecDnsEdit;

    private Button mNextStepBtn;

    // data
    private VoiceConntionUtil.ConntionParam mConnParam; // 要传到下一页的参数

    /**
     * The values equal the item positions in the IP type dialog (automatic first, manual second),
     * so the dialog's index is stored directly in mIpType.
     */
    public static final int TYPE_IP_AUTO = 0;
    public static final int TYPE_IP_HAND = 1;
    private int mIpType;
    private int mOpenType;
    private int typeFrom;
    private String mDeviceId;
    /**
     * Read from the intent only in the AP flow, where it picks the channel; it stays null
     * otherwise.
     */
    private DeviceType mDeviceType;
    private int mChannel;

    /**
     * Security capabilities string of the chosen network. It comes from a lookup of the connected
     * network, the cache, or the picker result. The AP flow converts it with WifiEnctype, and the
     * other flows pass it on unchanged.
     */
    private String mWifiCapab;

    /**
     * Intent key for the flow that launched this screen. onCreate falls back to TYPE_FROM_AP when
     * it is absent.
     */
    public static final String TYPE_FROM = "type_from";
    public static final int TYPE_FROM_AP = 100;
    public static final int TYPE_FROM_VOICE = 101;
    public static final int TYPE_FROM_AIRLINK = 102;

    private ProgressDialog mWaitProgressDialog;

    /**
     * Built without a looper argument, so it runs on the thread that constructs the activity. The
     * broadcast callbacks post here so that dialog and navigation work happens on that thread,
     * whatever thread the SDK calls back on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The broadcast succeeded. Step four is started with request code 1, and
                // onActivityResult finishes this screen with RESULT_OK when that returns OK.
                case 0:
                    if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
                        mWaitProgressDialog.dismiss();
                    }
                    DeviceApStepFourActivity.startActivityForResult(context, 1, mDeviceId, mOpenType);
                    break;
                case 1:
                    if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
                        mWaitProgressDialog.dismiss();
                    }
                    ToastUtil.showToast(R.string.dev_add_ap_set_wifi_failed);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The extras written here are the keys onCreate reads back: flow type, device type, device id
     * and open type.
     */
    public static void startActivityForResult(Activity fromActivity, int requestCode, int typeFrom, DeviceType deviceType, String deviceId, int openType) {
        Intent intent = new Intent(fromActivity, DeviceConnSettingActivity.class);
        intent.putExtra(TYPE_FROM, typeFrom);
        intent.putExtra("com.velravik.video.pad.DEVICE_TYPE", deviceType);
        intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
        intent.putExtra("open_type", openType);
        fromActivity.startActivityForResult(intent, requestCode);
        fromActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_setting);
        mWlanSelectLayout = findViewById(R.id.wlan_select_rl);
        mNextStepBtn = (Button) findViewById(R.id.next_step_btn);

        mWlanNameTv = (TextView) findViewById(R.id.wlan_content_tv);
        mWlanPwdEdit = (EditText) findViewById(R.id.wlan_password_content_edit);

        mWlanShowPwdCheck = (CheckBox) findViewById(R.id.wlan_show_password_checkbox);

        mIpTypeTv = (TextView) findViewById(R.id.ip_type_content_tv);
        mIpAddressEdit = (EditText) findViewById(R.id.ip_address_content_edit);
        mSubnetMaskEdit = (EditText) findViewById(R.id.subnet_mask_contet_edit);
        mGatewayEdit = (EditText) findViewById(R.id.gateway_content_edit);
        mFirstDnsEdit = (EditText) findViewById(R.id.first_dns_content_edit);
        mSecDnsEdit = (EditText) findViewById(R.id.second_dns_content_edit);

        mIpTypeLayout = findViewById(R.id.ip_type_rl);
        mIpAddressLayout = findViewById(R.id.ip_address_rl);
        mSubnetMaskLayout = findViewById(R.id.subnet_mask_rl);
        mGatewayLayout = findViewById(R.id.gateway_rl);
        mFirstDnsLayout = findViewById(R.id.first_dns_rl);
        mSecDnsLayout = findViewById(R.id.second_dns_rl);


        mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
        mTitleTv = (TextView) findViewById(R.id.title_function);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(View.VISIBLE);


        mBackBtn.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);
        mWlanSelectLayout.setOnClickListener(this);

        mWlanShowPwdCheck.setOnCheckedChangeListener(this);

        // The IP mode starts as automatic on every creation, so the manual rows begin hidden.
        mIpTypeLayout.setOnClickListener(this);
        // 设置默认选项为自动获取IP
        mIpType = TYPE_IP_AUTO;
        // 根据ip类型刷新界面
        refreshUiWithIpType(mIpType);

        typeFrom = getIntent().getIntExtra(TYPE_FROM, TYPE_FROM_AP);

        if (typeFrom == TYPE_FROM_VOICE || typeFrom == TYPE_FROM_AIRLINK) {
            mConnParam = new VoiceConntionUtil.ConntionParam();
            String title;
            if (typeFrom == TYPE_FROM_VOICE) {
                title = getString(R.string.smart_voice_connection);
            } else {
                title = getString(R.string.airlink_connection);
            }
            mTitleTv.setText(ColorString.getString(Color.WHITE, title));
            // Only when the phone itself is on Wi-Fi is the current network pre-filled. On mobile
            // data or no connection the name stays empty, and inputVerification will then ask for
            // it.
            if (NetUtil.getConnType(context) == NetUtil.ConnType.TYPE_WIFI || NetUtil.getConnType(context) == NetUtil.ConnType.TYPE_BOTH) {
                // WifiManager reports the SSID wrapped in double quotes, so a reported "HomeNet"
                // with quotes is shown as HomeNet, and the capabilities lookup below uses this
                // unquoted name.
                mWlanNameTv.setText(((WifiManager) getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo().getSSID().replace("\"", ""));
                LogUtil.d("wifi", ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo().getSSID());
                mWifiCapab = NetUtil.getCapabilities(context, mWlanNameTv.getText().toString());
            }
        } else if (typeFrom == TYPE_FROM_AP) {
            mDeviceType = (DeviceType) getIntent().getSerializableExtra("com.velravik.video.pad.DEVICE_TYPE");
            // 从缓存中取出之前连接的wifi
            NetUtil.ConnType prevConnType = (NetUtil.ConnType) app.getCache("cache_prev_connect_type", false);
            if (prevConnType == NetUtil.ConnType.TYPE_BOTH || prevConnType == NetUtil.ConnType.TYPE_WIFI) {
                mWlanNameTv.setText((String) app.getCache("cache_prev_wifi_ssid", false));
            }
            mWifiCapab = (String) app.getCache("cache_prev_wifi_capab", false);
            mTitleTv.setText(ColorString.getString(Color.WHITE, getString(R.string.dev_add_ap_setting_net_actionbar)));
        }
        // Device id and open type are read for every flow and are passed unchanged to whichever
        // screen comes next.
        mDeviceId = getIntent().getStringExtra("com.velravik.video.pad.DEVICE_ID");
        mOpenType = getIntent().getIntExtra("open_type", 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Result from the Wi-Fi picker. Name and password only overwrite the fields when
            // present, but the capabilities are replaced in every case, so a missing extra leaves
            // mWifiCapab null.
            if (requestCode == 10) {
                if (data.getStringExtra("wifi_name") != null) {
                    mWlanNameTv.setText(data.getStringExtra("wifi_name"));
                }
                if (data.getStringExtra("wifi_pwd") != null) {
                    mWlanPwdEdit.setText(data.getStringExtra("wifi_pwd"));
                }
                mWifiCapab = data.getStringExtra("wifi_capabilities");
            }

            // Step four (or the voice and airlink screens, also started with request code 1)
            // reported success, so this screen passes RESULT_OK up and closes.
            if (requestCode == 1) {
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the reverse slide animation, matching the back button in
        // onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_to_home:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
            case R.id.wlan_select_rl:
                // The picker needs Wi-Fi scanning, so on mobile data or with no connection it
                // shows a toast instead of opening.
                if (NetUtil.getConnType(context) == NetUtil.ConnType.TYPE_MOBILE
                        || NetUtil.getConnType(context) == NetUtil.ConnType.TYPE_NONE) {
                    ToastUtil.showToast(R.string.dev_add_conn_wifi);
                } else {
                    Intent intent = new Intent(this, PhoneWifiActivity.class);
                    intent.putExtra("wifi_list", NetUtil.getWifiList(this));
                    startActivityForResult(intent, 10);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;
            case R.id.ip_type_rl:
                showIpTypeSelectDialog();
                break;
            case R.id.next_step_btn:
                // An empty password is allowed but must be confirmed in a dialog first. A
                // non-empty one proceeds at once.
                if (inputVerification()) {    // 输入格式验证
                    if (TextUtils.isEmpty(mWlanPwdEdit.getText().toString())) {
                        showWlanPwdNoticeDialog();
                    } else {
                        stepToNextActivity();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Cancel only closes the dialog. OK continues with an empty password.
     */
    private void showWlanPwdNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(R.string.connect_wlan_without_pwd);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stepToNextActivity();
            }
        });
        builder.create().show();
    }

    /**
     * 输入验证
     */
    private boolean inputVerification() {
        boolean result = false;
        // 根据不同ip类型验证不同输入
        if (mIpType == TYPE_IP_AUTO) {
            if (TextUtils.isEmpty(mWlanNameTv.getText().toString())) {
                ToastUtil.showToast(R.string.wlan_not_null);
            } else {
                result = true;
            }
        } else if (mIpType == TYPE_IP_HAND) {
            if (TextUtils.isEmpty(mWlanNameTv.getText().toString())) {
                ToastUtil.showToast(R.string.wlan_not_null);
            } else if (TextUtils.isEmpty(mIpAddressEdit.getText().toString())) {
                ToastUtil.showToast(R.string.ip_not_null);
            } else if (TextUtils.isEmpty(mSubnetMaskEdit.getText().toString())) {
                ToastUtil.showToast(R.string.subnet_not_null);
            } else if (TextUtils.isEmpty(mGatewayEdit.getText().toString())) {
                ToastUtil.showToast(R.string.gateway_not_null);
            } else if (TextUtils.isEmpty(mFirstDnsEdit.getText().toString())) {
                ToastUtil.showToast(R.string.first_dns_not_null);
            } else {
                result = true;
            }
        } else {
            // Any mIpType other than the two known values passes without checks.
            result = true;
        }

        return result;
    }

    /**
     * A new dialog is created on each call and kept in mWaitProgressDialog, which mHandler
     * dismisses when the broadcast result arrives.
     */
    private void showWaitDialog() {
        mWaitProgressDialog = new ProgressDialog(context);
        mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitProgressDialog.setMessage(getString(R.string.wait));
        mWaitProgressDialog.setIndeterminate(true);
        mWaitProgressDialog.show();
    }

    /**
     * 进行下一步操作，要传递的数据包括wlan、ip、dns等参数
     */
    private void stepToNextActivity() {
        if (mIpType == TYPE_IP_AUTO) {
            if (typeFrom == TYPE_FROM_VOICE || typeFrom == TYPE_FROM_AIRLINK) {
                // In automatic mode the flag is true and all five address values are null.
                mConnParam.setParam(mWlanNameTv.getText().toString(), mWifiCapab, mWlanPwdEdit.getText().toString(),
                        true, null, null, null, null, null); // 自动获取ip，其他参数不再传
                if (typeFrom == TYPE_FROM_VOICE) {
                    DeviceVoiceSendActivity.startActivityForResult(context, mConnParam, mDeviceId, mOpenType);
                } else {
                    DeviceAddAirLinkActivity.startActivityForResult(context, mConnParam, mDeviceId, mOpenType);
                }
            } else if (typeFrom == TYPE_FROM_AP) {
                showWaitDialog();
                WifiInfo wifiInfo = new WifiInfo();
                wifiInfo.setSsid(mWlanNameTv.getText().toString());
                wifiInfo.setAuthKey(mWlanPwdEdit.getText().toString());
                wifiInfo.setEncType(WifiEnctype.getEnctype(mWifiCapab));

                NetInfo netInfo = new NetInfo();
                // Both address and DNS are taken over DHCP, so no IP fields are set on NetInfo.
                netInfo.setIpType(DhcpType.DHCP);
                netInfo.setDnsType(DhcpType.DHCP);

                // IPC devices use channel 1 and every other type, including a null device type,
                // uses channel 0.
                if (mDeviceType == DeviceType.IPC) {
                    mChannel = 1;
                } else {
                    mChannel = 0;
                }
                // Either callback only posts a message, so the spinner stays up until mHandler
                // handles what 0 (success) or what 1 (failure).
                Connection.apModeSetNetworkBroadcast(1, mChannel, wifiInfo, netInfo, new DeviceResultHandler() {
                    @Override
                    public void onSuccess(DeviceResult result) {
                        mHandler.obtainMessage(0).sendToTarget();
                    }

                    @Override
                    public void onFailure(DeviceResult result, int errorCode) {
                        mHandler.obtainMessage(1).sendToTarget();
                    }
                });
            }
        } else if (mIpType == TYPE_IP_HAND) {
            if (ipAddressFormateVerification()) {
                if (typeFrom == TYPE_FROM_VOICE || typeFrom == TYPE_FROM_AIRLINK) {
                    // In manual mode the flag is false and all five typed values are passed, so
                    // the second DNS may be an empty string.
                    mConnParam.setParam(mWlanNameTv.getText().toString(), mWifiCapab, mWlanPwdEdit.getText().toString(),
                            false, mIpAddressEdit.getText().toString(), mSubnetMaskEdit.getText().toString(),
                            mGatewayEdit.getText().toString(), mFirstDnsEdit.getText().toString(), mSecDnsEdit.getText().toString());
                    if (typeFrom == TYPE_FROM_VOICE) {
                        DeviceVoiceSendActivity.startActivityForResult(context, mConnParam, mDeviceId, mOpenType);
                    } else {
                        DeviceAddAirLinkActivity.startActivityForResult(context, mConnParam, mDeviceId, mOpenType);
                    }
                } else if (typeFrom == TYPE_FROM_AP) {
                    showWaitDialog();
                    WifiInfo wifiInfo = new WifiInfo();
                    wifiInfo.setSsid(mWlanNameTv.getText().toString());
                    wifiInfo.setAuthKey(mWlanPwdEdit.getText().toString());
                    wifiInfo.setEncType(WifiEnctype.getEnctype(mWifiCapab));

                    NetInfo netInfo = new NetInfo();
                    // Manual mode sets both address and DNS to MANUAL and copies every typed
                    // field, including a possibly empty second DNS.
                    netInfo.setIpType(DhcpType.MANUAL);
                    netInfo.setDnsType(DhcpType.MANUAL);

                    netInfo.setIp(mIpAddressEdit.getText().toString());
                    netInfo.setGateway(mGatewayEdit.getText().toString());
                    netInfo.setDns1(mFirstDnsEdit.getText().toString());
                    netInfo.setDns2(mSecDnsEdit.getText().toString());
                    netInfo.setNetmask(mSubnetMaskEdit.getText().toString());

                    if (mDeviceType == DeviceType.IPC) {
                        mChannel = 1;
                    } else {
                        mChannel = 0;
                    }
                    Connection.apModeSetNetworkBroadcast(1, mChannel, wifiInfo, netInfo, new DeviceResultHandler() {
                        @Override
                        public void onSuccess(DeviceResult result) {
                            mHandler.obtainMessage(0).sendToTarget();
                        }

                        @Override
                        public void onFailure(DeviceResult result, int errorCode) {
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                    });
                }
            }
        }
    }

    /**
     * 格式验证
     */
    private boolean ipAddressFormateVerification() {
        boolean result = false;
        if (!PatternMatchUtil.isIpAddress(mIpAddressEdit.getText().toString())) {
            ToastUtil.showToast(R.string.ip_format_error);
        } else if (!PatternMatchUtil.isIpAddress(mSubnetMaskEdit.getText().toString())) {
            ToastUtil.showToast(R.string.subnet_format_error);
        } else if (!PatternMatchUtil.isIpAddress(mGatewayEdit.getText().toString())) {
            ToastUtil.showToast(R.string.gateway_format_error);
        } else if (!PatternMatchUtil.isIpAddress(mFirstDnsEdit.getText().toString())) {
            ToastUtil.showToast(R.string.first_dns_format_error);
        } else if (!TextUtils.isEmpty(mSecDnsEdit.getText().toString()) &&
                !PatternMatchUtil.isIpAddress(mSecDnsEdit.getText().toString())) {
            ToastUtil.showToast(R.string.second_dns_format_error);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 显示IP类型选择
     */
    private void showIpTypeSelectDialog() {
        // The current mIpType pre-selects its row. Choosing an item stores its index, refreshes
        // the rows and closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.lan_ip_type));
        builder.setSingleChoiceItems(new String[]{getResources().getString(R.string.lan_set_ip_by_auto), getResources().getString(R.string.lan_set_ip_by_hand)}, mIpType,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIpType = which;
                        refreshUiWithIpType(mIpType);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the input type can move the cursor, so the position is read first and restored
        // after. The unchecked and checked states each set their own input type value.
        int section = mWlanPwdEdit.getSelectionStart();
        if (!isChecked) {
            mWlanPwdEdit.setInputType(129);
        } else {
            mWlanPwdEdit.setInputType(144);
        }
        mWlanPwdEdit.setSelection(section);
    }

    /**
     * 根据IP类型刷新界面
     */
    private void refreshUiWithIpType(int ipType) {
        // Only switches visibility and the label; typed values in the hidden rows are kept. Values
        // outside the two types leave the screen unchanged.
        switch (ipType) {
            case TYPE_IP_AUTO:
                mIpTypeTv.setText(getResources().getString(R.string.lan_set_ip_by_auto));
                mIpAddressLayout.setVisibility(View.GONE);
                mSubnetMaskLayout.setVisibility(View.GONE);
                mGatewayLayout.setVisibility(View.GONE);
                mFirstDnsLayout.setVisibility(View.GONE);
                mSecDnsLayout.setVisibility(View.GONE);
                break;
            case TYPE_IP_HAND:
                mIpTypeTv.setText(getResources().getString(R.string.lan_set_ip_by_hand));
                mIpAddressLayout.setVisibility(View.VISIBLE);
                mSubnetMaskLayout.setVisibility(View.VISIBLE);
                mGatewayLayout.setVisibility(View.VISIBLE);
                mFirstDnsLayout.setVisibility(View.VISIBLE);
                mSecDnsLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
