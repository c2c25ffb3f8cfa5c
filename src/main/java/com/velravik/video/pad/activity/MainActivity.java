/*
 * MainActivity is the main screen after login, and it sets up the title bar and the device area
 * according to the login status that app reports: LAN, account or guest. In LAN and guest modes it
 * places a MainDeviceFragment at once. In account mode it shows a LoadingDialog and logs in again
 * if the session is offline. It then sends three device-list requests, whose replies come back
 * through the PlatformResultHandler callbacks and are counted until all three arrive, and then it
 * chooses the device or empty fragment. A receiver, registered in onStart for account logins,
 * posts new-message notifications and refreshes messages no more than once every ten seconds. The
 * back key has to be pressed twice to leave.
 */
package com.velravik.video.pad.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.fragment.MainDeviceFragment;
import com.velravik.video.pad.fragment.MainNoneFragment;
import com.velravik.video.pad.fragment.message.MessageFragment;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.manager.ConfigManager;
import com.velravik.video.pad.notification.NotificationController;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.zbar.ZbarScanActivity;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.entity.CloudStateInfo;
import com.velravik.video.sdk.platform.entity.DeviceChannel;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.UserInfo;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面，包括了Zbar二维码扫描，设置，设备显示等
 * 通过{@link MainDeviceFragment}显示设备列表
 *  @see MainDeviceFragment
 *  @see ManagerActivity
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, PlatformResultHandler {

    /**
     * 消息fragment
     */
    public MessageFragment mMessageFragment;
    /**
     * 设备或者消息界面
     */
    public static final int TAB_FRAGMENT_VIDEO = 0;
    /**
     * These tab indexes are compared with mCurrentTabIndex in the receiver, and only
     * TAB_FRAGMENT_MESSAGE allows a message refresh.
     */
    public static final int TAB_FRAGMENT_MESSAGE = 1;
    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver;
    /**
     * 当前登录账号
     */
    private Session session;
    /**
     * 标题布局和账号信息布局
     */
    private View layoutTitle, layoutAccount;
    private LinearLayout mSettingLl;
    private ImageButton mBackBtn;
    /**
     * 设备界面
     */
    private MainDeviceFragment deviceFragment;
    /**
     * Only initAccountData creates this, so in LAN and guest modes it stays null and onRestart
     * never reloads.
     */
    private MainNoneFragment noneFragment;
    /**
     * 标题中间显示"大拿"的图片
     */
    private ImageView ivTitleVelravik, ivPhoto;
    /**
     * 标题栏按钮
     */
    private ImageButton btnTitleAdd, btnIntoVideoSquare,btnTitleSetting;
    /**
     * account 信息
     */
    private TextView tvNikename;
    /**
     * 上一次收到新消息的时间
     */
    private long mPreTime;
    /**
     * 两次刷新消息之间的最小间隔
     */
    private final long LIMIT = 10000;
    /**
     * 加载设备时的提示对话框
     */
    private LoadingDialog dialog;
    /**
     * 上一次点击返回键的时间
     */
    private long lastClickBack = 0;
    /**
     * 获取设备列表返回的次数
     */
    private int getDeviceListResultTimes = 0;

    /**
     * Chooses which QR scanner the add button opens; while it is true, ZbarScanActivity is started
     * for a result.
     */
    private boolean isUseZbar = true;

    /**
     * findViews must run before setListener and initData, because both use the view fields it
     * assigns. The language step runs first, before any layout is set.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLanuage();
        findViews();
        setListener();
        initData();
    }

    /**
     * A missing intent or a missing extra counts as false, so the app language is only set up
     * again when the launcher asks for it.
     */
    private void initLanuage() {
        Intent intent = getIntent();
        boolean needInitLanguage = false;
        if (intent != null) {
            needInitLanguage = intent.getBooleanExtra("com.velravik.video.pad.extra.INIT_LANGUAGE", false);
        }

        if (needInitLanguage) {
            app.initLanuage();
        }
    }
    /**
     * Only account logins register the receiver and ask for user info. The null check keeps
     * repeated starts from registering twice, and the receiver stays registered until onDestroy.
     * The user-info reply arrives in the getUserInfo branch of onSuccess on every start.
     */
    @Override protected void onStart() {
        if (AccountUtil.isAuthorLogin()) {
            mExitMain = false;
            if (mReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.velravik.video.pad.action.CANCEL_NEW_MSG_MARK");
                filter.addAction("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE");
                filter.addAction("com.velravik.video.sdk.action.ACTION_SESSION_ERROR");
                mReceiver = new MsgBroadcastReceiver();
                registerReceiver(mReceiver, filter);
            }
            App.getInstance_2().setShowLoginNotify(true);

            //账号信息
            Session.getUserInfo(0, session.getUsername(), this);
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on the "no devices" page (e.g. after adding the first camera): load the lists again.
        if (noneFragment != null && noneFragment.isAdded()) {
            // getDeviceList resets the reply counter and sends all three requests again, and
            // onSuccess then chooses the device or empty fragment once more.
            getDeviceList();
        }
    }

    /**
     * 查找布局上的控件
     */
    private void findViews() {
        // The layout must be set first; every findViewById below depends on it.
        setContentView(R.layout.activity_main);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
        layoutTitle = findViewById(R.id.layout_main_title);
        ivTitleVelravik = (ImageView) findViewById(R.id.title_velravik);
        btnTitleAdd = (ImageButton) findViewById(R.id.btn_add_device);
        btnIntoVideoSquare = (ImageButton)findViewById(R.id.btn_into_video_square);
        layoutAccount = findViewById(R.id.layout_account_info);
        tvNikename = (TextView) findViewById(R.id.tv_account_info_nikename);
        ivPhoto = (ImageView) findViewById(R.id.iv_account_info_photo);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // The account area's listener is removed again in guest mode by initPublicData.
        btnTitleAdd.setOnClickListener(this);
        btnIntoVideoSquare.setOnClickListener(this);
        layoutAccount.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    /**
     * 初始化数据和fragment
     */
    private void initData() {
        // session is stored before branching because initAccountData and later callbacks use it.
        // Any other login status configures no fragment.
        session = Velravik.getSession();
        String currenLoginStatus = app.getLoginStatus();

        if ("com.velravik.video.pad.LOCAL".equals(currenLoginStatus)) {
            /* 局域网登录 */
            initLocalData();
        } else if ("com.velravik.video.pad.AUTHOR".equals(currenLoginStatus)) {
            /* 账号登录 */
            initAccountData();
        } else if ("com.velravik.video.pad.PUBLIC".equals(currenLoginStatus)) {
            /* 游客登录 */
            initPublicData();
        }

    }

    /**
     * Guest mode has no add button and has a back button to the login screen. The account area
     * shows the video-square label and cannot be tapped, and the device fragment is placed with no
     * list requests.
     */
    private void initPublicData() {
        ivTitleVelravik.setVisibility(View.VISIBLE);
        btnTitleAdd.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.VISIBLE);

            /* 显示公网局域网登录图标 */
        layoutAccount.setVisibility(View.VISIBLE);
        ivPhoto.setImageResource(R.drawable.ic_account_default);
        AccountUtil.setAccPortrait(null, ivPhoto, null, true);
        tvNikename.setText(R.string.video_square);

        // The cast needs the account area's parent to be a RelativeLayout. The two rules pin the
        // area to the right edge and centre it vertically.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutAccount.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutAccount.setLayoutParams(params);

        // With both the listener and clickability removed, tapping the area no longer opens
        // ManagerActivity in guest mode.
        layoutAccount.setOnClickListener(null);
        layoutAccount.setClickable(false);

        deviceFragment = new MainDeviceFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_main_container, deviceFragment).commit();
    }

    /**
     * Account mode is the only mode that shows the add and video-square buttons, uses the real
     * username and portrait, and loads device lists from the platform.
     */
    private void initAccountData() {
        ivTitleVelravik.setVisibility(View.VISIBLE);
        btnTitleAdd.setVisibility(View.VISIBLE);
        btnIntoVideoSquare.setVisibility(View.VISIBLE);
            /* 显示账号登录图标 */
        layoutAccount.setVisibility(View.VISIBLE);
        AccountUtil.setAccPortrait(Velravik.getSession().getUsername(), ivPhoto, null, true);
        tvNikename.setText(session.getUsername());

        noneFragment = new MainNoneFragment();
        deviceFragment = new MainDeviceFragment();
        // Shown until the lists load or a request fails. Cancelling it logs out and finishes this
        // activity.
        // One that the system restored with this activity is shown already.
        dialog = (LoadingDialog) getFragmentManager().findFragmentByTag(LoadingDialog.class.getName());
        if (dialog == null) {
            dialog = new LoadingDialog();
            dialog.show(getFragmentManager(), LoadingDialog.class.getName());
        }
        // When the session is offline, reLogin is sent first; its reply reaches the reLogin branch
        // of onSuccess, which then calls getDeviceList.
        if (session.getSessionState() == SessionState.ONLINE) {
            getDeviceList();
        } else {
            session.reLogin(0, app.getPushToken(), "", AppType.ANDROID_HD, this);
        }
    }

    /**
     * LAN mode matches guest mode except that the account area keeps its click listener, so
     * tapping it still opens the settings screen.
     */
    private void initLocalData() {
        ivTitleVelravik.setVisibility(View.VISIBLE);
        btnTitleAdd.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.VISIBLE);

            /* 显示公网局域网登录图标 */
        layoutAccount.setVisibility(View.VISIBLE);
        ivPhoto.setImageResource(R.drawable.ic_account_default);
        AccountUtil.setAccPortrait(null, ivPhoto, null, true);
        tvNikename.setText(R.string.local_area_network);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutAccount.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutAccount.setLayoutParams(params);


        deviceFragment = new MainDeviceFragment();
        FragmentManager fraManager = getFragmentManager();
        FragmentTransaction transaction = fraManager.beginTransaction();
        transaction.replace(R.id.layout_main_container, deviceFragment);
        transaction.commit();
    }

    /**
     * Dispatches by view id; only the four views registered in setListener reach this method.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_to_home:
                toLoginFra();
                break;
            case R.id.btn_into_video_square:
                VideoSquareActivity.startActivity(this);
                break;
            case R.id.btn_add_device:

                if (isUseZbar)
                    ZbarScanActivity.startActivityForResult(this);
                else
                    QRCodeCaptureActivity.startActivityForResult(this);
                break;
            case R.id.layout_account_info:
                startSettingActivity();
                break;
        }
    }

    /**
     * 到登陆界面
     */
    void toLoginFra() {
        // Closes every device connection and marks the app as not logged in. It then finishes all
        // activities and opens IdentifyActivity with a slide-from-left animation.
        Connection.destroyAll();
        app.setLoginStatus("com.velravik.video.pad.NONE");
        app.finishAllActivity();
        startActivity(new Intent(this, IdentifyActivity.class));
        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
    }


    /**
     * The device fragment gets each key first. A back key it doesn't consume only exits when
     * pressed twice within 2000 ms. For example, a press at t=0 shows the toast, a press at 1500
     * ms exits, and a press at 2500 ms would show the toast again. Account logins move the task to
     * the background and keep the session, while other modes return to the login screen.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (deviceFragment != null) {

            if ((deviceFragment.onKeyDown(keyCode, event))) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastClickBack > 2000) {

                    lastClickBack = nowTime;
                    ToastUtil.showToast(R.string.click_back);

                } else {
                    if (AccountUtil.isAuthorLogin()) {
                        moveTaskToBack(false);
                    } else {
                        toLoginFra();
                    }
                }

                return true;
            }

            // Keys other than back that the fragment left alone get the default handling.
            return super.onKeyDown(keyCode, event);
        }

        // When there is no device fragment yet, every key is consumed, back included.
        return true;
    }

    /**
     * Shows or hides the whole title bar layout, not just single buttons.
     */
    public void setTitleVisibility(int visibility) {
        layoutTitle.setVisibility(visibility);
    }

    public void startSettingActivity() {
        Intent intent = new Intent(this, ManagerActivity.class);
        startActivity(intent);
    }

    private void getDeviceList() {
        // The counter is reset before sending, so replies left over from an earlier round can't
        // make the switch in onSuccess fire early.
        getDeviceListResultTimes = 0;
        // The request id is the GetType number, so onSuccess can tell which list each reply
        // carries, in whatever order the replies arrive.
        session.getDeviceList(GetType.MINE.getNum(), GetType.MINE, 1, 0xFFFF, this);
        session.getDeviceList(GetType.SHARE_WITH_ME.getNum(), GetType.SHARE_WITH_ME, 1, 0xFFFF,
                this);
        session.getDeviceList(GetType.ATTENTION.getNum(), GetType.ATTENTION, 1, 0xFFFF, this);
    }

    /**
     * 请求我的设备的云服务状态
     *
     * @param devList 我的设备列表
     */
    public void requestMyDevicesCloudState(List<Device> devList) {
        // An empty list sends nothing, so no cloud-state reply or list refresh follows.
        if (devList.size() == 0)
            return;
        ArrayList<DeviceChannel> devInfoList = new ArrayList<DeviceChannel>();
        for (Device dev : devList) {
            // Each device becomes one DeviceChannel paired with the value 1, and all of them go in
            // a single request.
            DeviceChannel devInfo = new DeviceChannel(dev.getDeviceId(), 1);
            devInfoList.add(devInfo);
        }
        session.getCloudState(1, devInfoList, this);
    }

    /**
     * Synchronized so that replies to the several outstanding requests update the counter and the
     * app device lists one at a time. Replies that reach an instance the system has destroyed and
     * recreated are dropped, here and in the failures: the new instance asks again.
     */
    @Override public synchronized void onSuccess(PlatformResult result) {
        if (isDestroyed()) {
            return;
        }
        // Only a reLogin started by initAccountData leads here, and the device lists are loaded
        // once the session is back.
        if (PlatformCmd.reLogin == result.getRequestCommand()) {
            getDeviceList();
        } else if (PlatformCmd.getDeviceList == result.getRequestCommand()) {
            // Every list reply advances the counter, whatever its type, and after the third reply
            // the fragment is chosen.
            getDeviceListResultTimes++;
            GetDeviceListResult listResult = (GetDeviceListResult) result;
            int requestId = listResult.getRequestId();
            if (requestId == GetType.MINE.getNum()) {
                // The MINE list is stored in app first, and the cloud-state request reads it back.
                // Its reply later fills the Device objects held in that same list.
                app.setMyDeviceList(Device.transform(listResult.getDeviceList()));

                List<Device> myDeviceList = app.getMyDeviceList();
                if (myDeviceList.size() != 0) {
                    requestMyDevicesCloudState(myDeviceList);
                }

            } else if (requestId == GetType.SHARE_WITH_ME.getNum()) {
                app.setShareDeviceList(Device.transform(listResult.getDeviceList()));
            } else if (requestId == GetType.ATTENTION.getNum()) {
                app.setAttentionDeviceList(Device.transform(listResult.getDeviceList()));
            }
            // For example, 2 own, 0 shared and 1 followed device give a total of 3 and show
            // deviceFragment, while 0, 0 and 0 show noneFragment. commitAllowingStateLoss lets the
            // switch happen even when the reply arrives after the activity saved its state.
            if (getDeviceListResultTimes >= 3) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                int total = app.getMyDeviceList().size() + app.getShareDeviceList().size() + app
                        .getAttentionDeviceList().size();
                if (total > 0) {
                    transaction.replace(R.id.layout_main_container, deviceFragment);
                } else {
                    transaction.replace(R.id.layout_main_container, noneFragment);
                }
                transaction.commitAllowingStateLoss();
                // dialog exists here because list requests are only sent in account mode, which
                // always creates or finds it. The counter is then cleared for the next round.
                dialog.dismissAllowingStateLoss();
                getDeviceListResultTimes = 0;
            }
        } else if (PlatformCmd.getUserInfo == result.getRequestCommand()) {
            GetUserInfoResult infoResult = (GetUserInfoResult) result;
            UserInfo info = infoResult.getUserInfo();
            // The alias replaces the username shown by initAccountData(), and the account screen shows it first.
            tvNikename.setText(info.getAlias());
            GlobalPrefs.getPreferences(this).putCurrentAccLikeName(info.getAlias());
            AccountUtil.setAccPortrait(session.getUsername(), ivPhoto, info, false);
        } else if (PlatformCmd.getCloudState == result.getRequestCommand()) {
            // Each own device takes the cloud state of the first entry with a matching device id.
            // Devices with no entry keep their previous state, and the fragment redraws
            // afterwards.
            List<CloudStateInfo> cloudStateInfoList = ((GetCloudStateResult) result)
                    .getCloudStates();
            List<Device> myDeviceList = app.getMyDeviceList();

            for (Device dev : myDeviceList) {
                for (CloudStateInfo devCloudState : cloudStateInfoList) {
                    if (dev.getDeviceId().equals(devCloudState.getDeviceId())) {
                        dev.setCloudState(devCloudState.getCloudState());
                        break;
                    }
                }
            }
            deviceFragment.notifyListRefreshed();
        }
    }

    @Override public void onCommandExecFailure(PlatformResult result, int errorCode) {
        if (isDestroyed()) {
            return;
        }
        // A failed command of any kind closes the loading dialog and shows the platform error text
        // for its code. A failed list request does not advance the counter, so that round never
        // switches fragments.
        dialog.dismissAllowingStateLoss();
        Log.d("Test", "errorCode = " + errorCode);
        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
        if (PlatformCmd.getDeviceList == result.getRequestCommand()) {
        }
    }

    @Override public void onOtherFailure(PlatformResult result, HttpException exception) {
        if (isDestroyed()) {
            return;
        }
        // Transport errors go to HttpExceptionHandler, which uses this activity's context, before
        // the loading dialog is closed.
        new HttpExceptionHandler(context).handler(exception);
        dialog.dismissAllowingStateLoss();
        if (PlatformCmd.getDeviceList == result.getRequestCommand()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver only exists if onStart saw an account login, so LAN and guest modes skip
        // unregistering.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    /**
     * 消息广播接收器
     */
    private class MsgBroadcastReceiver extends BroadcastReceiver {
        /**
         * Every new-message broadcast posts a notification. The list only refreshes when more than
         * LIMIT (10 s) has passed since the previous message, the screen is on, the message tab is
         * current and the fragment exists. Because mPreTime is updated on every message, messages
         * at 0 s, 5 s and 20 s refresh at 0 s and 20 s but not at 5 s.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("Test", "onReceive  " + action);
            Log.d("Test", "onReceive  " + "com.velravik.video.action.action.RECEIVE_NEW_MESSAGE".equals(action));
            if ("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE".equals(action)) {
                // 显示通知
                Log.d("Test", "onReceive begin");
                // A missing type defaults to 1, and ConfigManager then decides whether that type
                // is a system message.
                int msgType = intent.getIntExtra("com.velravik.video.pad.extra.MSG_TYPE", 1);
                String deviceId = intent.getStringExtra("com.velravik.video.pad.DEVICE_ID");
                NotificationController.getInstance(context).createMsgNotify(msgType, deviceId);
                // 刷新消息列表
                if (System.currentTimeMillis() - mPreTime > LIMIT) {
                    PowerManager powermanager = (PowerManager) getSystemService(
                            Context.POWER_SERVICE);
                    if (powermanager.isScreenOn() && mCurrentTabIndex == TAB_FRAGMENT_MESSAGE
                            && mMessageFragment != null) {
                        // System messages shown on screen also clear their notification, while
                        // warning messages refresh their own list and keep the notification.
                        if (ConfigManager.isSystemMessage(msgType)) {
                            mMessageFragment.refreshSystemMessageData();
                            NotificationController.getInstance(context).cancelMsgNotify();
                        } else {
                            mMessageFragment.refreshWarningMessageData();
                        }
                    }
                }
                // The time is updated even when no refresh happened, so the ten-second window is
                // measured from the latest message.
                mPreTime = System.currentTimeMillis();
            } else if ("com.velravik.video.pad.action.CANCEL_NEW_MSG_MARK".equals(action)) {
                // A cancel broadcast removes the message notification without touching any list.
                NotificationController.getInstance(context).cancelMsgNotify();
            }
        }
    }
    /**
     * 当前fragment的Index
     */
    public int mCurrentTabIndex = TAB_FRAGMENT_VIDEO;
    /**
     * Public and static, so the system can recreate it with the activity; it reaches the session
     * and the activity through getActivity.
     */
    public static class LoadingDialog extends DialogFragment {

        /**
         * Touches outside the dialog don't dismiss it, but the back key still cancels it, which
         * leads to onCancel.
         */
        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.main_load_device_list));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setInverseBackgroundForced(false);
            dialog.setIndeterminate(false);
            return dialog;
        }

        /**
         * Cancelling logs out using this activity as the result handler and then finishes the
         * activity, so the user doesn't stay on a screen whose lists never loaded.
         */
        @Override public void onCancel(DialogInterface dialog) {
            MainActivity activity = (MainActivity) getActivity();
            activity.session.logout(0, activity);
            activity.finish();
            super.onCancel(dialog);
        }

    }



}
