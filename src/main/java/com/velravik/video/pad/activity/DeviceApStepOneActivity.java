/*
 * Runs the first screen of access-point device setup: it passes the device id, type and open type
 * on to step two, and it closes with RESULT_OK once that step reports success. Leaving by the back
 * key or the back button does one of two things. With AUTHOR status it just closes. Otherwise it
 * restores the connection that step two cached (mobile data or a Wi-Fi network id) and waits. A
 * connectivity receiver sends one reLogin when a connection returns, and this activity handles the
 * result: it finishes on success, and on either failure it clears device lists and account info
 * and opens login.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.NetUtil.ConnType;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

/**
 * 设备ap配网第一步
 *
 */
public class DeviceApStepOneActivity extends BaseActivity implements OnClickListener, PlatformResultHandler {
    private Button mNextStepBtn;
    private ImageButton mBackBtn;
    private TextView mTitleView;
    private String mDeviceId;
    /**
     * Registered only by the restore branches of back handling; isReceiverRegister lets onDestroy
     * unregister it only in that case, since unregistering a receiver that was never registered
     * throws.
     */
    private NetWorkReceiver mNetworkReceiver;
    private boolean isReceiverRegister;
    private DeviceType mDeviceType;
    /**
     * Created by showWaitDialog in the mobile and Wi-Fi restore branches and dismissed by the
     * reLogin result callbacks.
     */
    private ProgressDialog mWaitDialog;

    /**
     * Counts reLogin attempts made by NetWorkReceiver; once it leaves 0, later connectivity
     * broadcasts are ignored, so a link that drops and returns after the restore does not start a
     * second reLogin.
     */
    private int receiverNum = 0;

    private int mOpenType;
    /**
     * Stores the three values as extras that onCreate reads back under the same keys; if the open
     * type is absent, onCreate reads it as 0.
     */
    public static void startActivityForResult(Activity from, int requestCode, String deviceId,
                                              DeviceType deviceType, int openType) {
        Intent intent = new Intent(from, DeviceApStepOneActivity.class);
        intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
        intent.putExtra("com.velravik.video.pad.DEVICE_TYPE", deviceType);
        intent.putExtra("open_type", openType);
        from.startActivityForResult(intent, requestCode);
        from.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_ap_step_one);
        mNextStepBtn = (Button) findViewById(R.id.ap_step_one_next_step_btn);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
        mTitleView = (TextView) findViewById(R.id.title_function);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitleView.setText(ColorString.getString(-1, getString(R.string.dev_add_ap_actionbar_step_one)));
        mNextStepBtn.setOnClickListener(this);

        mNetworkReceiver = new NetWorkReceiver();
        // These extras are only carried through to step two; if the device type is absent, the
        // cast yields null.
        mDeviceId = getIntent().getStringExtra("com.velravik.video.pad.DEVICE_ID");
        mDeviceType = (DeviceType) getIntent().getSerializableExtra("com.velravik.video.pad.DEVICE_TYPE");
        mOpenType = getIntent().getIntExtra("open_type", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackPreceed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // With AUTHOR status nothing is restored. Step two sets the status to NONE when it
            // logs out to open the Wi-Fi settings, and that sends this path into the restore
            // branch.
            if("com.velravik.video.pad.AUTHOR".equals(app.getLoginStatus())){
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            }else{
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // step.1 先关闭WIFI
                wifiManager.setWifiEnabled(false);

                // Registered before the link is turned back on, so the broadcast from the restored
                // connection reaches the receiver, which then starts reLogin.
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                isReceiverRegister = true;
                // Read from the cache that step two's onCreate fills. TYPE_NONE means there was no
                // earlier link, so the screen closes without a reLogin. If the cast yields null,
                // it matches neither test and takes the Wi-Fi branch.
                ConnType prevConnType = (ConnType) app.getCache("cache_prev_connect_type");
                if (prevConnType == ConnType.TYPE_NONE) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                } else if (prevConnType == ConnType.TYPE_MOBILE) {
                    showWaitDialog();
                    NetUtil.setGprsEnabled(context, true);
                } else {
                    showWaitDialog();
                    wifiManager.setWifiEnabled(true);
                    // Reconnects to the cached network id, or to -1 when none is cached; the Wi-Fi
                    // entries are removed only after that use, so a later pass does not reuse
                    // them.
                    wifiManager.enableNetwork((Integer) app.getCache("cache_prev_wifi_id", false) == null ? -1
                            : ((Integer) App.getInstance_2().getCache("cache_prev_wifi_id", false)).intValue(), true);
                    app.removeCache("cache_prev_wifi_ssid");
                    app.removeCache("cache_prev_wifi_capab");
                    app.removeCache("cache_prev_wifi_id");
                }
            }
            isBackPreceed = true;
        }
        // Returning true consumes the back key, so the default handling does not finish the
        // activity while the restore and reLogin are pending; other keys go to the superclass.
        return isBackPreceed ? isBackPreceed : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the step-two launch in onClick; its RESULT_OK is passed up so that the
        // screen that opened this one also sees success.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    @Override
    protected void onDestroy() {
        if (isReceiverRegister) {
            unregisterReceiver(mNetworkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_step_one_next_step_btn:
                // Uses the same request code 1 that onActivityResult checks.
                DeviceApStepTwoActivity.startActivityForResult(this, 1, mDeviceId, mDeviceType, mOpenType);
                break;
            case R.id.btn_back_to_home:
                // Same logic as the back key in onKeyDown; the two copies have to stay in step.
                if("com.velravik.video.pad.AUTHOR".equals(app.getLoginStatus())){
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                }else {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // step.1 先关闭WIFI
                    wifiManager.setWifiEnabled(false);

                    registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    isReceiverRegister = true;
                    ConnType prevConnType = (ConnType) app.getCache("cache_prev_connect_type");
                    if (prevConnType == ConnType.TYPE_NONE) {
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    } else if (prevConnType == ConnType.TYPE_MOBILE) {
                        showWaitDialog();
                        NetUtil.setGprsEnabled(context, true);
                    } else {
                        showWaitDialog();
                        wifiManager.setWifiEnabled(true);
                        wifiManager.enableNetwork((Integer) app.getCache("cache_prev_wifi_id", false) == null ? -1
                                : ((Integer) App.getInstance_2().getCache("cache_prev_wifi_id", false)).intValue(), true);
                        app.removeCache("cache_prev_wifi_ssid");
                        app.removeCache("cache_prev_wifi_capab");
                        app.removeCache("cache_prev_wifi_id");
                    }
                }
                break;
        }
    }

    /**
     * A non-cancelable spinner keeps the user on this screen while the link is restored and
     * reLogin runs; a result callback dismisses it.
     */
    private void showWaitDialog() {
        mWaitDialog = new ProgressDialog(this);
        mWaitDialog.setMessage(getString(R.string.wait));
        mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitDialog.setIndeterminate(true);
        mWaitDialog.setCancelable(false);
        mWaitDialog.show();
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        // Any failed reLogin ends the session: cached device lists and stored account info are
        // cleared, the status becomes NONE, all activities are closed, and the login action is
        // started in a new task.
        mWaitDialog.dismiss();

        app.setAttentionDeviceList(null);
        app.setMyDeviceList(null);
        app.setShareDeviceList(null);
        GlobalPrefs.getPreferences(context).removeAccountInfo();
        LogUtil.d("LoginStatus", "DeviceApStepOneActivity set status false!");
        app.setLoginStatus("com.velravik.video.pad.NONE");
        app.finishAllActivity();

        Intent intent = new Intent("com.velravik.video.pad.intent.action.LOGIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException e) {
        // Same teardown as onCommandExecFailure, for failures that come with an HttpException.
        mWaitDialog.dismiss();

        app.setAttentionDeviceList(null);
        app.setMyDeviceList(null);
        app.setShareDeviceList(null);
        GlobalPrefs.getPreferences(context).removeAccountInfo();
        LogUtil.d("LoginStatus", "DeviceApStepOneActivity set status false!");
        app.setLoginStatus("com.velravik.video.pad.NONE");
        app.finishAllActivity();

        Intent intent = new Intent("com.velravik.video.pad.intent.action.LOGIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onSuccess(PlatformResult result) {
        // Request id 1 matches the reLogin call in NetWorkReceiver; setting AUTHOR again makes
        // later back presses on setup screens close directly.
        if (result.getRequestId() == 1) {
            mWaitDialog.dismiss();
            app.setLoginStatus("com.velravik.video.pad.AUTHOR");
            context.finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    /**
     * Only ever registered from the restore branches, so it only runs after the user has chosen to
     * leave setup.
     */
    private class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts on the first broadcast that reports some connection, for example Wi-Fi
            // returning after enableNetwork. Broadcasts with TYPE_NONE, such as the one caused by
            // disabling Wi-Fi, are skipped and do not use up the single attempt; so is the sticky
            // one that registering replays, which still tells of the device's own Wi-Fi.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && receiverNum == 0 && !isInitialStickyBroadcast()) {
                ConnType connType = NetUtil.getConnType(context);
                LogUtil.d("receiver", "conntype = " + connType);
                if (connType != ConnType.TYPE_NONE) {
                    // Incremented before reLogin is called, so broadcasts that arrive while the
                    // request is running are ignored.
                    receiverNum++;
                    Velravik.getSession().reLogin(1, app.getPushToken(), "", AppType.ANDROID_HD, DeviceApStepOneActivity.this);

                }
            }
        }
    }


}
