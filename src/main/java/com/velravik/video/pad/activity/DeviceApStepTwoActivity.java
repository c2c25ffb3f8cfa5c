/*
 * Runs the second screen of access-point device setup, where the user joins the device's Wi-Fi and
 * the app looks for the device on the local network. On creation it caches the current connection
 * type and, for Wi-Fi, the network id, SSID and capabilities so step one can restore them, then
 * refreshes a network label every three seconds. The Wi-Fi settings button drops current links and
 * logs out before opening system settings. The next button needs a Wi-Fi link and runs a
 * background LAN search whose result goes to the UI handler. Success from the following screen is
 * passed back with RESULT_OK.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.NetUtil.ConnType;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.LanDevice;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;
import com.velravik.video.sdk.platform.constant.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceApStepTwoActivity extends BaseActivity implements OnClickListener {
    /**
     * Message code that both search callbacks post to mHandle.
     */
    public static final int DEV_LOCAL_SEARCH = 0;
    private Button mWifiSettingBtn;
    private Button mNextStepBtn;
    private TextView mCurrentWifiTv;
    private WifiManager mWifiManager;
    private TextView mTitleView;
    private ImageButton mBackBtn;
    /**
     * Created in onCreate by startRefreshNetworkInfoTimer and cancelled in onDestroy.
     */
    private TimerTask mRefreshWifiTask;
    private Timer mRefreshWifiTimer;

    /**
     * Filled only when the starting connection includes Wi-Fi. Otherwise the id stays 0 and the
     * SSID and capabilities stay null, and those values are still cached.
     */
    private String mPrevWifiSsid;

    private String mPrevWifiCapab;

    private int mPrevWifiId;

    /**
     * Set in onCreate and overwritten by disConnNetwork; only the value from onCreate reaches the
     * cache.
     */
    private NetUtil.ConnType mPrevConnType;
    private ProgressDialog mWaitProgressDialog;
    /**
     * Each search callback replaces the whole list before it posts DEV_LOCAL_SEARCH, so the
     * handler reads the result of the search that posted.
     */
    private List<LanDevice> mDeviceList = new ArrayList<LanDevice>();
    private String mDeviceId;
    private DeviceType mDeviceType;

    private int mOpenType;
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The handler is created with the activity, so the dialog and toasts are handled
                // on the UI thread. Exactly one device found continues to connection setup; zero
                // or more than one stops with a toast. A failed search empties the list, so it
                // ends with the none-found toast.
                case DEV_LOCAL_SEARCH:
                    if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing())
                        mWaitProgressDialog.dismiss();
                    if (mDeviceList == null || mDeviceList.isEmpty()) {
                        ToastUtil.showToast(R.string.add_device_search_none);
                    } else if (mDeviceList.size() > 1) {
                        ToastUtil.showToast(R.string.dev_add_ap_conn_num_too_big);
                    } else {
                        // Request code 1 comes back through onActivityResult.
                        DeviceConnSettingActivity.startActivityForResult(context, 1, DeviceConnSettingActivity.TYPE_FROM_AP,
                                mDeviceType, mDeviceId, mOpenType);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Uses the same extra keys as step one, so the values pass through unchanged.
     */
    public static void startActivityForResult(Activity from, int requestCode, String deviceId,
                                              DeviceType deviceType, int openType) {
        Intent intent = new Intent(from, DeviceApStepTwoActivity.class);
        intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
        intent.putExtra("com.velravik.video.pad.DEVICE_TYPE", deviceType);
        intent.putExtra("open_type", openType);
        from.startActivityForResult(intent, requestCode);
        from.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_ap_step_two);
        mCurrentWifiTv = (TextView) findViewById(R.id.ap_step_two_wifi_info_tv);
        mWifiSettingBtn = (Button) findViewById(R.id.ap_step_two_wifi_setting_btn);
        mNextStepBtn = (Button) findViewById(R.id.ap_step_two_next_step_btn);
        mTitleView = (TextView) findViewById(R.id.title_function);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);

        mTitleView.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);

        mWifiSettingBtn.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mTitleView.setText(ColorString.getString(-1, getString(R.string.dev_add_ap_actionbar_step_two)));

        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // 保存上次的网络连接信息
        mPrevConnType = NetUtil.getConnType(context);
        // TYPE_BOTH counts as Wi-Fi here, so a setup started with both links can return to the
        // same network. The SSID is stored without quotes, e.g. a reported "Home" becomes Home,
        // and is used to look up the capabilities.
        if (mPrevConnType == ConnType.TYPE_WIFI || mPrevConnType == ConnType.TYPE_BOTH) {
            mPrevWifiId = mWifiManager.getConnectionInfo().getNetworkId();
            mPrevWifiSsid = mWifiManager.getConnectionInfo().getSSID() == null ? ""
                    : mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
            mPrevWifiCapab = NetUtil.getCapabilities(context, mPrevWifiSsid);
        }

        // Written on every creation, replacing what an earlier pass stored; step one reads the
        // type and the id and then removes the Wi-Fi entries.
        app.putCache("cache_prev_connect_type", mPrevConnType);
        app.putCache("cache_prev_wifi_id", mPrevWifiId);
        app.putCache("cache_prev_wifi_ssid", mPrevWifiSsid);
        app.putCache("cache_prev_wifi_capab", mPrevWifiCapab);

        mDeviceId = getIntent().getStringExtra("com.velravik.video.pad.DEVICE_ID");
        mDeviceType = (DeviceType) getIntent().getSerializableExtra("com.velravik.video.pad.DEVICE_TYPE");

        mOpenType = getIntent().getIntExtra("open_type", 0);

        // The first refresh runs at once, and later ones follow every 3000 ms.
        startRefreshNetworkInfoTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh ticks that onCreate started.
        mRefreshWifiTimer.cancel();
        mRefreshWifiTimer = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the reverse slide. Unlike step one, it neither restores the network
        // nor consumes the key, and the superclass still receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the connection-settings launch in the handler; success is forwarded so step
        // one can also finish with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ap_step_two_wifi_setting_btn:
                // Current links are dropped and the session logged out before the settings screen
                // opens. The NONE status this leaves makes step one's back path restore the
                // network and log in again. The code 10 result is not acted on here; the timer
                // shows the newly joined network instead.
                disConnNetwork();
                stopHeartBeatService();
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10);
                break;
            case R.id.ap_step_two_next_step_btn:
                // The search needs a Wi-Fi link; with only mobile data or no link at all, a toast
                // asks the user to join Wi-Fi.
                boolean isWifiEnabled = checkWifiIsEnabled();

                if (!isWifiEnabled) {
                    ToastUtil.showToast(R.string.dev_add_ap_conn_wifi_to_next);
                } else {
                    showWaitDialog();
                    requestLocalDeviceList();
                }
                break;
            case R.id.btn_back_to_home:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
        }
    }

    private void showWaitDialog() {
        mWaitProgressDialog = new ProgressDialog(context);
        mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitProgressDialog.setMessage(getString(R.string.wait));
        mWaitProgressDialog.setIndeterminate(true);
        mWaitProgressDialog.setCancelable(false);
        mWaitProgressDialog.show();
    }

    /**
     * The search runs off the UI thread, and either callback ends by posting DEV_LOCAL_SEARCH, so
     * the wait dialog is dismissed by the handler.
     */
    private void requestLocalDeviceList() {
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                Connection.searchLanDevice(1, DeviceType.ALL, new DeviceResultHandler() {

                    @Override
                    public void onSuccess(DeviceResult result) {
                        mDeviceList = ((SearchLanDeviceResult) result).getLanDeviceList();
                        if (mHandle != null) {
                            mHandle.sendEmptyMessage(DEV_LOCAL_SEARCH);
                        }
                    }

                    @Override
                    public void onFailure(DeviceResult result, int errorCode) {
                        // A failure is reported as an empty list, which the handler turns into the
                        // none-found toast.
                        mDeviceList = new ArrayList<LanDevice>();
                        if (mHandle != null) {
                            mHandle.sendEmptyMessage(DEV_LOCAL_SEARCH);
                        }
                    }
                });
            }
        });
    }

    /**
     * 判断wifi是否启用
     */
    private boolean checkWifiIsEnabled() {
        // TYPE_WIFI and TYPE_BOTH pass both tests; for example, TYPE_MOBILE fails the second test
        // and returns false.
        if (NetUtil.getConnType(context) != ConnType.TYPE_NONE && NetUtil.getConnType(context) != ConnType.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    private void startRefreshNetworkInfoTimer() {
        mRefreshWifiTimer = new Timer();
        mRefreshWifiTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts the work; the connection type is read and the label
                // set on the UI thread.
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ConnType type = NetUtil.getConnType(context);
                        switch (type) {
                            case TYPE_BOTH:
                                mCurrentWifiTv
                                        .setText(getString(
                                                R.string.dev_add_ap_net_info,
                                                getString(R.string.dev_add_ap_gprs_wifi_both)));
                                break;
                            case TYPE_NONE:
                                mCurrentWifiTv.setText(getString(R.string.dev_add_ap_net_info,
                                        getString(R.string.dev_add_ap_no_conn)));
                                break;
                            case TYPE_WIFI:
                                // Shows the live SSID with its quotes stripped; the other types
                                // show fixed labels.
                                WifiInfo mCurrentWifi = mWifiManager.getConnectionInfo();
                                mCurrentWifiTv.setText(getString(R.string.dev_add_ap_net_info,
                                        mCurrentWifi.getSSID() == null ? ""
                                                : mCurrentWifi.getSSID().replace("\"", "")));
                                break;
                            case TYPE_MOBILE:
                                mCurrentWifiTv.setText(getString(R.string.dev_add_ap_net_info,
                                        getString(R.string.dev_add_ap_gprs)));
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        };
        mRefreshWifiTimer.scheduleAtFixedRate(mRefreshWifiTask, 0, 3000);
    }

    /**
     * Logs the session out with request id 1 and no result handler, then marks the status NONE.
     */
    private void stopHeartBeatService() {
        Velravik.getSession().logout(1, null);
        app.setLoginStatus("com.velravik.video.pad.NONE");
    }

    private void disConnNetwork() {
        // Reads the live type rather than the value from onCreate, and each branch turns off
        // exactly the links that type reports; e.g. TYPE_BOTH disconnects Wi-Fi and disables
        // mobile data.
        mPrevConnType = NetUtil.getConnType(context);
        if (mPrevConnType == ConnType.TYPE_WIFI) {
            mWifiManager.disconnect();
        }
        if (mPrevConnType == ConnType.TYPE_MOBILE) {
            NetUtil.setGprsEnabled(context, false);
        }
        if (mPrevConnType == ConnType.TYPE_BOTH) {
            mWifiManager.disconnect();
            NetUtil.setGprsEnabled(context, false);
        }
    }
}
