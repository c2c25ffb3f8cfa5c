/*
 * Hosts the settings screen for one device, chosen by the id passed in the launch intent, with
 * three tabs whose pages are fragments swapped into a single container. onCreate resolves the
 * device through app, fills the header with name, id and thumbnail, opens the secure tab and, for
 * author logins, asks the platform for the device's service list. Platform replies come back
 * through the three PlatformResultHandler callbacks, which pick their branch by the request
 * command and keep the push switch, mServiceList and the alias in step. A counter lets overlapping
 * requests share one progress dialog. Back presses walk back through fragments recorded with app
 * before the activity itself closes.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.fragment.DevParamSettingFragment;
import com.velravik.video.pad.fragment.DevSecureSettingFragment;
import com.velravik.video.pad.fragment.DevStoreSettingFragment;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.view.MySwitch;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.entity.RecordPlan;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.DeviceServiceState;
import com.velravik.video.sdk.platform.constant.DeviceServiceType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceService;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceServicesListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：设备设置主界面
 */

public class DeviceSettingActivity extends BaseActivity implements
        View.OnClickListener,
        PlatformResultHandler, MySwitch.OnSwitchChangedListener {

    /**
     * Key for the device id extra; startToActivity writes it and onCreate reads it back, so both
     * must use this same constant.
     */
    private static final String EXTRA_DEVICE_ID = "com.velravik.video.pad.DEVICE_ID";
    private static final int SECURE_SETTING_TAB = 0;//安全设置相关
    private static final int PARAM_SETTING_TAB = 1;//参数设置相关
    private static final int STORE_SETTING_TAB = 2;//存储设置相关

    public static void startToActivity(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        activity.startActivity(intent);
    }

    private LinearLayout mDevBaseInfoL;//设备基本信息
    private ImageView mDeviceIV;//设备头像
    private TextView mDeviceName;//设备昵称
    private TextView mDeviceID;//设备ID
    private MySwitch mNotifySwitch;//消息推送开关
    private LinearLayout mSecureSettingL, mParamSettingL, mStoreSettingL;
    /**
     * Starts at -1 so the first showFragment(SECURE_SETTING_TAB) call from onCreate is not taken
     * as a repeat of the current tab and skipped.
     */
    private int mCurrentSettingL = -1;//当前设置的标签
    /**
     * Remembered so a tab switch can clear the selected state of the old tab layout before
     * selecting the new one.
     */
    private LinearLayout mPreSettingL;//上一个标签
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    public String mDeviceId;//要进行设置的设备ID
    public Device mDevice;//要进行设置的设备对象
    /**
     * True while the page on screen is a tab's root fragment; showFragment(Fragment) clears it and
     * toPreviousFragment sets it again once it returns to the root type of the current tab.
     */
    private boolean mCanDestory;//返回键是否直接退出界面
    public int mDeviceChannel;//设备通道号

    public List<RecordPlan> mRecordPlanList;//设备的所有录像计划信息
    public RecordPlan mRecordPlan;//设备录像计划信息
    public List<Integer> mRecordIds;//设备录像计划的id列表
    public boolean mPreStorageState;//设备上一次的存储状态

    private ProgressDialog mDialog;//进度显示Dialog
    /**
     * Count of progress dialog requests not yet answered; the dialog closes only when it falls
     * back to zero.
     */
    private int mShowTimes;//显示次数

    /**
     * 当前是否开启推送消息
     */
    private boolean mNowCanPush;
    /**
     * 设备服务列表
     */
    public List<DeviceService> mServiceList;//设备显示的服务列表

    /**
     * 设备昵称
     */
    private String mLikeName;
    /**
     * Holds the name typed in the edit dialog until the platform confirms it; mLikeName takes this
     * value only in onSuccess for setDeviceAlias.
     */
    private String mTempLikeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_setting_main_page);
        findViewById(R.id.home_back).setOnClickListener(this);

        mRecordIds = new ArrayList<>();
        mRecordIds.add(1);
        mRecordIds.add(2);
        mRecordIds.add(3);

        mDevBaseInfoL = (LinearLayout) findViewById(R.id.device_base_info_layout);
        mDeviceIV = (ImageView) findViewById(R.id.dev_img);
        mDeviceName = (TextView) findViewById(R.id.dev_name);
        mDeviceID = (TextView) findViewById(R.id.dev_id);
        mNotifySwitch = (MySwitch) findViewById(R.id.msg_notify_switch);
        mSecureSettingL = (LinearLayout) findViewById(R.id.secure_setting_layout);
        mParamSettingL = (LinearLayout) findViewById(R.id.param_setting_layout);
        mStoreSettingL = (LinearLayout) findViewById(R.id.store_setting_layout);
        RelativeLayout mMsgNotify = (RelativeLayout) findViewById(R.id.msg_notify_layout);

        mSecureSettingL.setOnClickListener(this);
        mParamSettingL.setOnClickListener(this);
        mStoreSettingL.setOnClickListener(this);

        mNotifySwitch.setOnSwitchChangedListener(this);
        mDeviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        // The assignment inside the condition both looks up the device and guards against an
        // unknown id; an empty or unknown id finishes the activity without building any tab.
        if (!TextUtils.isEmpty(mDeviceId)
                && (mDevice = app.getDeviceById(mDeviceId)) != null) {//如果设备ID匹配
            //设置名称相关
            mLikeName = mTempLikeName = mDevice.getAlias();
            // Without an alias the device id is shown and edited as the name, so mLikeName is
            // never empty afterwards; showEditNameDialog relies on that when it calls
            // name.length().
            if (TextUtils.isEmpty(mLikeName)) {
                mLikeName = mTempLikeName = mDeviceId;
            }
            mDeviceName.setText(mLikeName);

            // Only author logins get the rename click on the header; other logins read the
            // thumbnail stored under "local" and hide the push switch row and the storage tab.
            if (AccountUtil.isAuthorLogin()) {
                Bitmap bitmap = FileUtils.getDeviceThumb(Velravik.getSession().getUsername(), mDeviceId);
                if (bitmap != null) {
                    mDeviceIV.setImageBitmap(bitmap);
                }
                mDevBaseInfoL.setOnClickListener(this);
            } else {
                Bitmap bitmap = FileUtils.getDeviceThumb("local", mDeviceId);
                mMsgNotify.setVisibility(View.GONE);
                mStoreSettingL.setVisibility(View.GONE);
                if (bitmap != null) {
                    mDeviceIV.setImageBitmap(bitmap);
                }
            }
            mDeviceID.setText(mDeviceId);
            //IPC 设备使用通道 1，其余使用通道 0
            mDeviceChannel = DeviceType.IPC.equals(mDevice.getDeviceType()) ? 1 : 0;
            // Must be set before showFragment, which begins its transactions on this manager.
            mFragmentManager = getFragmentManager();

            // Opens the secure tab first; as mCurrentSettingL is still -1 it is not skipped.
            showFragment(SECURE_SETTING_TAB);
            // For logins other than author this does nothing, so the push state is never fetched
            // for them.
            requestGetDeviceService();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: after a sub-page was pushed with showFragment(Fragment), mCanDestory is false,
        // so the first back press returns to the previous fragment instead of closing.
        if (mCanDestory) {
            super.onBackPressed();
        } else {
            toPreviousFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the fragment records this screen kept in app.
        app.clearDevSettingFragmentStack();
    }

    /**
     * The fragment to show comes from app; null means nothing is left to go back to, and the
     * activity finishes.
     */
    private void toPreviousFragment() {
        Fragment fragment = app.getPrevDevSettingFragment(true);
        if (fragment != null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            // Every tab branch does the same replace; they differ only in the fragment type that
            // counts as the tab's root, and reaching that type re-enables closing on the next back
            // press.
            switch (mCurrentSettingL) {
                case SECURE_SETTING_TAB:
                    if (fragment instanceof DevSecureSettingFragment) {
                        mCanDestory = true;
                    }
                    mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mFragmentTransaction.replace(R.id.dev_setting_container, fragment);
                    // commitAllowingStateLoss lets the replace go through even when called after
                    // the activity state has been saved.
                    mFragmentTransaction.commitAllowingStateLoss();
                    break;
                case PARAM_SETTING_TAB:
                    if (fragment instanceof DevParamSettingFragment) {
                        mCanDestory = true;
                    }
                    mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mFragmentTransaction.replace(R.id.dev_setting_container, fragment);
                    mFragmentTransaction.commitAllowingStateLoss();
                    break;
                case STORE_SETTING_TAB:
                    if (fragment instanceof DevStoreSettingFragment) {
                        mCanDestory = true;
                    }
                    mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mFragmentTransaction.replace(R.id.dev_setting_container, fragment);
                    mFragmentTransaction.commitAllowingStateLoss();
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * 向平台请求获取该设备的服务列表
     */
    private void requestGetDeviceService() {
        // The progress dialog and the request are both skipped for other logins, so the counter is
        // not raised without a request being sent.
        if (AccountUtil.isAuthorLogin()) {
            showProgressDialog(getString(R.string.wait));
            Velravik.getSession().getDeviceServicesList(0, mDeviceId, this);
        }
    }

    /**
     * 设置设备的服务
     * @param serviceType 服务类型
     * @param serviceState 服务状态
     */
    private void requestSetDeviceService(DeviceServiceType serviceType, DeviceServiceState serviceState) {
        // Each call adds to mShowTimes; the matching callback takes it off again.
        showProgressDialog(getString(R.string.setting));
        Velravik.getSession().setDeviceService(0, mDeviceId, serviceType, serviceState, this);
    }

    /**
     * 显示片段
     * @param fragment 片段
     */
    public void showFragment(Fragment fragment) {
        // A pushed sub-page is not a tab root, so back must first return through the records kept
        // in app before closing.
        mCanDestory = false;
        app.pushDevSettingFragment(fragment);
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mFragmentTransaction.replace(R.id.dev_setting_container, fragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 显示片段
     * @param tabIndex 默认显示哪个标签的片段
     */
    private void showFragment(int tabIndex) {
        // Clicking the tab already open does nothing, keeping any sub-page on screen.
        if (tabIndex == mCurrentSettingL) {
            return;
        }
        // Resets the fragment records in app before the new tab's root is pushed, so back from
        // this tab cannot return into another tab's pages.
        app.initDevSettingFragmentStack();
        Fragment fragment;
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // The new tab's root fragment is on screen, so the next back press may close the activity.
        mCanDestory = true;
        switch (tabIndex) {
            case SECURE_SETTING_TAB:
                if (mCurrentSettingL != SECURE_SETTING_TAB) {
                    if (mPreSettingL != null) {
                        mPreSettingL.setSelected(false);
                    }
                    mSecureSettingL.setSelected(true);
                    mPreSettingL = mSecureSettingL;
                    mCurrentSettingL = SECURE_SETTING_TAB;
                    fragment = new DevSecureSettingFragment();
                    app.pushDevSettingFragment(fragment);
                    mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mFragmentTransaction.replace(R.id.dev_setting_container, fragment);
                    mFragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case PARAM_SETTING_TAB:
                if (mCurrentSettingL != PARAM_SETTING_TAB) {
                    if (mPreSettingL != null) {
                        mPreSettingL.setSelected(false);
                    }
                    mParamSettingL.setSelected(true);
                    mPreSettingL = mParamSettingL;
                    mCurrentSettingL = PARAM_SETTING_TAB;
                    fragment = new DevParamSettingFragment();
                    app.pushDevSettingFragment(fragment);
                    mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mFragmentTransaction.replace(R.id.dev_setting_container, fragment);
                    mFragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case STORE_SETTING_TAB:
                if (mCurrentSettingL != STORE_SETTING_TAB) {
                    if (mPreSettingL != null) {
                        mPreSettingL.setSelected(false);
                    }
                    mStoreSettingL.setSelected(true);
                    mPreSettingL = mStoreSettingL;
                    mCurrentSettingL = STORE_SETTING_TAB;
                    fragment = new DevStoreSettingFragment();
                    app.pushDevSettingFragment(fragment);
                    mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mFragmentTransaction.replace(R.id.dev_setting_container, fragment);
                    mFragmentTransaction.commitAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_back:
                finish();
                break;
            case R.id.device_base_info_layout:
                // Only reachable for author logins, as the header click listener is set only for
                // them.
                showEditNameDialog(mLikeName);
                break;
            case R.id.secure_setting_layout:
                showFragment(SECURE_SETTING_TAB);
                break;
            case R.id.param_setting_layout:
                showFragment(PARAM_SETTING_TAB);
                break;
            case R.id.store_setting_layout:
                showFragment(STORE_SETTING_TAB);
                break;
        }
    }

    /**
     * 显示编辑设备名称对话框
     * @param name 当前设备名称
     */
    private void showEditNameDialog(String name) {
        final EditText et;
        View view = LayoutInflater.from(this).inflate(R.layout.edit_name, null);
        et = (EditText) view.findViewById(R.id.like_name);
        et.setText(name);
        // Places the cursor at the end of the current name.
        et.setSelection(name.length());
        new AlertDialog.Builder(this).setTitle(R.string.edit_dev_name)
                .setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTempLikeName = et.getText().toString();
                // Empty input or an unchanged name sends no request; mTempLikeName still keeps the
                // typed text until the next try.
                if (!TextUtils.isEmpty(mTempLikeName) && !mLikeName.equals(mTempLikeName)) {
                    requestEditDeviceName();
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    private void requestEditDeviceName() {
        showProgressDialog(getString(R.string.setting));
        Velravik.getSession().setDeviceAlias(0, mDeviceId, mTempLikeName, this);
    }


    /**
     * Decrements the shared counter and closes the dialog only at zero. Example: two requests
     * raise it to 2; the first reply takes it to 1 and the dialog stays, the second takes it to 0
     * and closes it.
     */
    public synchronized void dismissProgressDialog() {
        mShowTimes--;
        if (mDialog != null && mDialog.isShowing() && mShowTimes == 0) {
            mDialog.dismiss();
        }
    }

    /**
     * The dialog is created once, made non-cancelable so the user cannot dismiss it before the
     * reply, and reused with the latest message; showing it again while visible only changes the
     * text.
     */
    public synchronized void showProgressDialog(String info) {
        mShowTimes++;
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(info);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        // Called first for every command so the counter stays matched with the showProgressDialog
        // call made when the request was sent.
        dismissProgressDialog();
        PlatformCmd command = result.getRequestCommand();
        if (PlatformCmd.getDeviceServicesList.equals(command)) {

        } else if (PlatformCmd.setDeviceService.equals(command)) {
            // onSwitchChanged already set mNowCanPush to the requested state, so the failure rolls
            // it back. Example: turning push on sets mNowCanPush true; on failure the PUSH service
            // is set to CLOSE, mNowCanPush is read back as false and the switch turns off again.
            if (mServiceList != null) {
                for (int i = 0, size = mServiceList.size(); i < size; i++) {
                    DeviceService service = mServiceList.get(i);
                    if (DeviceServiceType.PUSH.equals(service.getServiceType())) {
                        service.setServiceState(mNowCanPush ? DeviceServiceState.CLOSE : DeviceServiceState.OPEN);
                        mNowCanPush = DeviceServiceState.OPEN.equals(service.getServiceState());
                        mNotifySwitch.setStatus(mNowCanPush);
                        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode), 0);
                    }
                }
            }
        } else if (PlatformCmd.setDeviceAlias.equals(command)) {
            // The alias shown and mLikeName stay as they were; only the confirmed name in
            // onSuccess changes them.
            ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode), 0);
        }
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException e) {
        // Same rollback of the push switch as onCommandExecFailure, for transport failures; the
        // toast shows a generic failure text instead of the platform error code.
        dismissProgressDialog();
        PlatformCmd command = result.getRequestCommand();
        if (PlatformCmd.getDeviceServicesList.equals(command)) {

        } else if (PlatformCmd.setDeviceService.equals(command)) {
            if (mServiceList != null) {
                for (int i = 0, size = mServiceList.size(); i < size; i++) {
                    DeviceService service = mServiceList.get(i);
                    if (DeviceServiceType.PUSH.equals(service.getServiceType())) {
                        service.setServiceState(mNowCanPush ? DeviceServiceState.CLOSE : DeviceServiceState.OPEN);
                        mNowCanPush = DeviceServiceState.OPEN.equals(service.getServiceState());
                        mNotifySwitch.setStatus(mNowCanPush);
                        ToastUtil.showToast(R.string.failed_prompt, 0);
                    }
                }
            }
        } else if (PlatformCmd.setDeviceAlias.equals(command)) {
            ToastUtil.showToast(R.string.failed_prompt, 0);
        }
    }

    @Override
    public void onSuccess(PlatformResult result) {
        dismissProgressDialog();
        PlatformCmd command = result.getRequestCommand();
        if (PlatformCmd.getDeviceServicesList.equals(command)) {
            // The cast holds because this branch is taken only for the getDeviceServicesList
            // command.
            GetDeviceServicesListResult servicesResult = (GetDeviceServicesListResult) result;
            mServiceList = servicesResult.getDeviceServiceList();
            if (mServiceList != null) {
                // If the list is null or has no PUSH entry, mNowCanPush keeps its earlier value,
                // false unless the switch was used before.
                for (int i = 0, size = mServiceList.size(); i < size; i++) {
                    DeviceService service = mServiceList.get(i);
                    if (service.getServiceType() == DeviceServiceType.PUSH) {
                        mNowCanPush = DeviceServiceState.OPEN.equals(service.getServiceState());
                    }
                }

            }
            {
                // The switch is set from the fetched state and then made visible, whether or not a
                // PUSH entry was found.
                mNotifySwitch.setStatus(mNowCanPush);
                mNotifySwitch.setVisibility(View.VISIBLE);
            }
        } else if (PlatformCmd.setDeviceService.equals(command)) {
            // On success the stored PUSH entry is brought in line with the state the switch
            // requested, so mServiceList matches the switch.
            if (mServiceList != null) {
                for (int i = 0, size = mServiceList.size(); i < size; i++) {
                    DeviceService service = mServiceList.get(i);
                    if (DeviceServiceType.PUSH.equals(service.getServiceType())) {
                        service.setServiceState(mNowCanPush ? DeviceServiceState.OPEN : DeviceServiceState.CLOSE);
                    }
                }
            }
        } else if (PlatformCmd.setDeviceAlias.equals(command)) {
            // Only now is the typed name adopted: into mLikeName, the Device object from app, and
            // the header text.
            mLikeName = mTempLikeName;
            mDevice.setAlias(mLikeName);
            mDeviceName.setText(mLikeName);
        }
    }

    @Override
    public void onSwitchChanged(MySwitch switchButton, int onOff) {
        // Any nonzero onOff counts as on; mNowCanPush takes the requested state before the reply
        // so the callbacks can confirm or reverse it.
        mNowCanPush = onOff != 0;
        requestSetDeviceService(DeviceServiceType.PUSH, onOff != 0 ? DeviceServiceState.OPEN : DeviceServiceState.CLOSE);
    }
}
