/*
 * Runs a barcode scanner screen: camera preview frames are cropped to the on-screen scan window
 * and decoded with ZBar, and the first non-empty symbol drives one of two flows. Text with the
 * IPTV login prefix is sent as a GUID over a WebSocket to a bridge, and any other text is treated
 * as a device ID whose add state is queried from the platform session. That query leads to an
 * alert or to an add-device screen. The previewing flag gates the one-second autofocus loop, and
 * isCheckDevice stops later frames from starting a second check until onResume clears it. Both
 * flows share the progress dialog in mDialogPb, and their callbacks dismiss it.
 */
package com.velravik.video.pad.zbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.BaseActivity;
import com.velravik.video.pad.activity.DeviceAddActivity;
import com.velravik.video.pad.activity.DeviceAddTypeActivity;
import com.velravik.video.pad.activity.LocalSearchActivity;
import com.velravik.video.pad.json.entity.AppSendGuidEntity;
import com.velravik.video.pad.json.entity.RequestEntity;
import com.velravik.video.pad.network.websocket.WebSocketClient;
import com.velravik.video.pad.utils.AnimaUtil;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.StringUtil;
import com.velravik.video.pad.utils.SystemUtil;
import com.velravik.video.pad.utils.ViewUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One instance is both the torch checkbox listener and the click listener for the three title-bar
 * buttons.
 */
public class ZbarScanActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "ZbarScanActivity";

    /**
     * Passed as both left and right channel volume to setVolume, whose range is 0 to 1, so the
     * beep plays at full stream volume.
     */
    private static final float BEEP_VOLUME = 1.0f;
    /**
     * Vibration length in milliseconds for each successful scan.
     */
    private static final long VIBRATE_DURATION = 200L;

    public static final String DECIVE_ID = "DECIVE_ID";
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private FrameLayout preview;
    private Camera mCamera;
    private ImageScanner scanner;

    private Handler autoFocusHandler;

    private RelativeLayout scanCropView;
    private ImageView scanLine;

    private CameraManager mCameraManager;
    private CameraPreview mPreview;
    /**
     * Screen size in pixels, filled in onCreate and used on every frame to map the crop view onto
     * preview-image coordinates.
     */
    private Point outSize;

    private CheckBox lightOnOff;

    private ProgressDialog mDialogPb;

    private ImageButton mBackBtn;
    private ImageButton mIdInputBtn;
    private ImageButton mLocalSearchBtn;
    private TextView mTitleView;

    private MediaPlayer mediaPlayer;
    private String mOwnerAccName;

    /**
     * Uses request code 1, the same code this screen's own onActivityResult checks when its
     * children report success.
     */
    public static void startActivityForResult(Activity context) {
        Intent intent = new Intent(context, ZbarScanActivity.class);
        context.startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar_scan);

        // The screen size must be known before any preview frame arrives, because previewCb reads
        // outSize.
        Display display = getWindowManager().getDefaultDisplay();
        outSize = new Point();
        display.getSize(outSize);

        // initView must run before setViewListener, which attaches listeners to the views it looks
        // up.
        initScan();
        initView();
        setViewListener();
        initBeepSound();
    }

    private void initScan() {
        autoFocusHandler = new Handler();
        scanner = new ImageScanner();
        // In ZBar, symbology 0 applies the setting to all symbologies. A density of 3 scans every
        // third pixel line along each axis, trading some sensitivity for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    private void setViewListener() {
        mBackBtn.setOnClickListener(this);
        mIdInputBtn.setOnClickListener(this);
        mLocalSearchBtn.setOnClickListener(this);
        // init lightOnOff
        if (SystemUtil.isCameraFlash()) {
            lightOnOff.setOnCheckedChangeListener(this);
        } else {
            lightOnOff.setClickable(false);
            lightOnOff.setText(R.string.light_cannot_use);
        }
    }

    private void initView() {
        preview = (FrameLayout) this.findViewById(R.id.cameraPreview);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        lightOnOff = (CheckBox) findViewById(R.id.lignt_on_off);

        mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
        mIdInputBtn = (ImageButton) findViewById(R.id.btn_id_input);
        mLocalSearchBtn = (ImageButton) findViewById(R.id.btn_local_search);
        mTitleView = (TextView) findViewById(R.id.title_function);
        mBackBtn.setVisibility(View.VISIBLE);
        mIdInputBtn.setVisibility(View.VISIBLE);
        mLocalSearchBtn.setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(ColorString.getString(Color.WHITE, getString(R.string.add_device_qrcode)));
    }

    /**
     * Runs once per delivered preview frame and tries to decode a barcode from it.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            LogUtil.d(TAG, "扫描到数据了 : " + data.length);

            // Reads the preview size from the camera on each frame, so the Image dimensions always
            // match the buffer it wraps.
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // Y800 tells ZBar to read the buffer as 8-bit greyscale from its first width times
            // height bytes, which is the luminance plane in the usual NV21 preview layout.
            Image barcode = new Image(size.width, size.height, "Y800");

            // 显示扫描区域，设置扫描区域
            int[] location = ViewUtil.getViewPositionInScreen(scanCropView, size, outSize);
            // Restricts decoding to the region ViewUtil derived from the crop overlay, so barcodes
            // visible outside the frame overlay are ignored.
            barcode.setCrop(location[0], location[1], location[2], location[3]);

            barcode.setData(data);

            // scanImage returns the number of symbols found, and zero means nothing was decoded in
            // the cropped area.
            int result = scanner.scanImage(barcode);
            LogUtil.d(TAG, "size.width : " + size.width);
            LogUtil.d(TAG, "size.height : " + size.height);

            LogUtil.d(TAG, "l : " + location[0]);
            LogUtil.d(TAG, "t : " + location[1]);
            LogUtil.d(TAG, "r : " + location[2]);
            LogUtil.d(TAG, "b : " + location[3]);

            // The isCheckDevice guard stops a frame already queued before stopPreview from
            // starting a second check or login.
            if (result != 0 && !isCheckDevice) {
                // Stopping first clears the preview callback, so no more frames are decoded while
                // the result is handled.
                stopPreview();

                SymbolSet syms = scanner.getResults();
                Iterator<Symbol> iteSyms = syms.iterator();
                // take the first symbol with data; give up if there is none
                do {
                    // If every symbol has empty data, the method returns with preview stopped and
                    // isCheckDevice still false, and scanning resumes only through onResume.
                    if (!iteSyms.hasNext()) {
                        return;
                    }
                    Symbol sym = iteSyms.next();
                    symData = sym.getData();
                } while (TextUtils.isEmpty(symData));
                // The prefix alone chooses the flow: prefixed text goes to the WebSocket login,
                // and anything else is used verbatim as a device ID.
                if (symData.startsWith("Velravik-IPTV:")) {
                    onMatchLoginIPTV(symData);
                } else {
                    doCheckDevState(symData);
                }
                // Set after the dispatch. Frames cannot re-enter in between, because the callback
                // was already removed.
                isCheckDevice = true;
            }
        }
    };

    /**
     * Last decoded symbol text, written inside the frame loop until a non-empty value is found.
     */
    private String symData;
    private WebSocketClient webSocketClient;
    /**
     * The bridge address comes from a system property when one is set, and otherwise from the
     * built-in default.
     */
    public final static String WS_URI = System.getProperty("velravik.iptv.bridge", "ws://203.0.113.10:1080/bridgeapp");

    /**
     * Read by doAutoFocus. Clearing it ends the autofocus loop at its next step.
     */
    private boolean previewing = true;

    /**
     * Requests focus only while previewing, so a pending post after stopPreview or onPause does
     * nothing and the loop stops.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * Each completed focus attempt, successful or not, schedules the next one 1000 ms later.
     * Together with doAutoFocus this forms a repeating loop handed to CameraPreview.
     */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are reset so a user returning from a child screen or dialog can scan again.
        previewing = true;
        isCheckDevice = false;
        // A fresh CameraManager is made on every resume, because onPause closes the driver of the
        // previous one.
        mCameraManager = new CameraManager(this);
        try {
            mCameraManager.openDriver();
        } catch (IOException ioe) {
            ToastUtil.showToast(R.string.open_camera_fail);
            finish();
        }
        mCamera = mCameraManager.getCamera();
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        // Clears any preview surface left from an earlier resume before adding the new one, so
        // surfaces never stack.
        preview.removeAllViews();
        preview.addView(mPreview);
        scanLine.startAnimation(AnimaUtil.getTransUpDownAnimation());
        // The torch always starts off. Unchecking a checked box also runs onCheckedChanged, which
        // resets the label and flash mode.
        lightOnOff.setChecked(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns the torch off while the camera is still open. This is guarded by the flash check,
        // because the listener is only registered when a flash exists.
        if (SystemUtil.isCameraFlash())
            lightOnOff.setChecked(false);
        mCameraManager.closeDriver();
        // Clearing previewing here stops the autofocus loop after the driver is closed.
        previewing = false;
        scanLine.clearAnimation();
    }

    /**
     * Removes the frame callback before stopping, so no late frame reaches previewCb, and halts
     * autofocus and the scan-line animation.
     */
    public void stopPreview() {
        previewing = false;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        scanLine.clearAnimation();
    }

    /**
     * Reverses stopPreview: it re-registers previewCb and restarts the preview and the scan-line
     * animation. The autofocus loop is not restarted here.
     */
    public void startPreview() {
        previewing = true;
        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();
        scanLine.startAnimation(AnimaUtil.getTransUpDownAnimation());
    }

    static {
        // Loads the native iconv library when the class is first loaded, before onCreate builds
        // the ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * 创建提示音音效媒体player
     */
    private void initBeepSound() {
        // Builds the player only once. After it has been released the field is null, and this
        // method runs only from onCreate.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The asset descriptor can be closed once setDataSource has taken its offset and
                // length.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Plays the prepared beep if a player exists, then vibrates for VIBRATE_DURATION milliseconds.
     */
    private void playBeepSoundAndVibrate() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        Vibrator vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
        vibrator.vibrate(VIBRATE_DURATION);
    }

    /**
     * When the beep has finished playing, release the player.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        // Because the player is released after its first beep and initBeepSound runs only from
        // onCreate, later scans in the same instance only vibrate.
        public void onCompletion(final MediaPlayer player) {
            player.stop();
            player.release();
            mediaPlayer = null;
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the player if the beep never finished or never played.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label names the action the next tap performs: checked shows the close text,
        // unchecked the open text.
        if (isChecked) {
            lightOnOff.setText(R.string.add_device_flash_lamp_close);
        } else
            lightOnOff.setText(R.string.add_device_flash_lamp_open);
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Flash mode is changed only on devices with a flash, using TORCH for continuous light
            // and OFF otherwise.
            if (SystemUtil.isCameraFlash()) {
                if (isChecked) {
                    parameters
                            .setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                }
                mCamera.setParameters(parameters);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Routes the three title-bar buttons. Each button id maps to one action, and other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_back_to_home:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;

            case R.id.btn_id_input:
                // Opens manual entry with an empty device ID and the START_BY_INPUT mode.
                DeviceAddActivity.startActivityForResult(context, "", DeviceAddActivity.START_BY_INPUT);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;

            case R.id.btn_local_search:
                LocalSearchActivity.startActivityForResult(context);
                break;

            default:
                break;
        }
    }

    /**
     * Beeps, shows a blocking progress dialog, then asks the platform for the add state of the
     * scanned ID. CheckDeviceHandler receives the answer.
     */
    protected void doCheckDevState(String deviceId) {
        playBeepSoundAndVibrate();

        mDialogPb = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays until one of the handler callbacks dismisses
        // it.
        mDialogPb.setCancelable(false);
        mDialogPb.setIndeterminate(true);
        mDialogPb.setInverseBackgroundForced(false);
        mDialogPb.setMessage(getString(R.string.wait));
        // The ID goes out as a one-element list under request id 1002, the only id onSuccess acts
        // on.
        mDialogPb.show();
        // 检查该设备是否存在
        Velravik.getSession().getDeviceAddState(1002, Arrays.asList(deviceId), 1, 1,
                new CheckDeviceHandler());
    }

    /**
     * Each callback dismisses the progress dialog. Both failure paths show a toast and finish the
     * screen.
     */
    class CheckDeviceHandler implements PlatformResultHandler {

        @Override
        public void onCommandExecFailure(PlatformResult ret, int errorcode) {
            mDialogPb.dismiss();

            // Error 5001 shows the nonexistent-device message. Any other code is turned into text
            // by ErrorCode.
            if (errorcode == 5001) {
                ToastUtil.showToast(R.string.device_inexistence);

            } else {
                ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorcode));
            }
            finish();
        }

        @Override
        public void onOtherFailure(PlatformResult ret, HttpException httpEx) {
            mDialogPb.dismiss();
            ToastUtil.showToast(httpEx.getMessage());
            finish();
        }

        @Override
        public void onSuccess(PlatformResult ret) {
            // Results with request ids other than 1002 are ignored, and the dialog stays open for
            // them.
            int requestId = ret.getRequestId();
            switch (requestId) {
                case 1002:
                    mDialogPb.dismiss();

                    GetDeviceAddStateResult result = (GetDeviceAddStateResult) ret;
                    // Only the first entry is read, because exactly one ID was queried.
                    DeviceAddState deviceState = result.getDeviceState().get(0);
                    AddType addType = deviceState.getAddType();
                    // The add type is checked before the online state, so a device already bound
                    // by anyone raises an alert whatever its online status.
                    OnlineType onlineType = deviceState.getOnlineType();
                    // 我之前已添加过该设备
                    if (addType == AddType.ADDED_BY_ME) {
                        // 我之前已添加过该设备
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Both alerts cannot be dismissed by back or an outside tap. The only way
                        // out is OK, which also finishes this screen.
                        builder.setTitle(R.string.alert);
                        builder.setMessage(R.string.add_device_toast_my_device);
                        builder.setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else if (addType == AddType.ADDED_BY_OTHER) {
                        // 此设备已被其他用户所绑定
                        mOwnerAccName = StringUtil.getThumbAccName(deviceState.getOwnerName());
                        // The owner's account name is shortened by StringUtil before it goes into
                        // the message.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.alert);
                        builder.setMessage(getString(R.string.add_device_toast_other_device,
                                mOwnerAccName));
                        builder.setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else if (onlineType == OnlineType.OFFLINE || onlineType == OnlineType.OTHER) {
                        // 该设备不在线
                        DeviceAddTypeActivity.startActivityForResult(
                                ZbarScanActivity.this, deviceState.getDeviceId(),
                                DeviceType.IPC, DeviceAddTypeActivity.ADD_DEVICE);
                        // Offline devices and those in the OTHER state open the add-type screen as
                        // an IPC. Online devices go straight to DeviceAddActivity.
                        overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);
                    } else if (onlineType == OnlineType.ONLINE) {
                        // 该设备在线
                        DeviceAddActivity.startActivityForResult(context,
                                deviceState.getDeviceId(), DeviceAddActivity.START_BY_OTHER);
                        overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);
                    }
                    // If no branch matches, nothing is shown after the dialog closes, and the
                    // preview stays stopped.
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True once a scan result has been dispatched, and reset only in onResume.
     */
    private boolean isCheckDevice = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled: it passes success back to this screen's
        // caller and closes it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back turns the torch off through the checkbox listener, then finishes with the slide-out
        // transition. Returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            lightOnOff.setChecked(false);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        return false;
    }

    private void onMatchLoginIPTV(String devinfo) {
        // Takes everything after the first colon, so text made of the prefix, a colon and abc123
        // yields the guid abc123.
        final String guid = devinfo.substring(devinfo.indexOf(':') + 1);

        // No extra handshake headers are sent.
        List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
        webSocketClient = new WebSocketClient(URI.create(WS_URI), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                LogUtil.d("Connected!");
                // Once connected, the guid is wrapped in an AppSendGuidEntity and sent as its JSON
                // text.
                AppSendGuidEntity GuidEntity = new AppSendGuidEntity(context, 0, guid);
                LogUtil.d("ZbarActivity", GuidEntity.getJsonValue().toString());
                webSocketClient.send(GuidEntity.getJsonValue().toString());
            }

            @Override
            public void onMessage(String message) {
                LogUtil.d(String.format("Got string message! %s", message));
            }

            @Override
            public void onMessage(byte[] data) {
                // The binary reply is decoded with the platform default charset and parsed as
                // JSON. A parse error counts as a failed login.
                String jsontemp = new String(data);
                LogUtil.d("ZbarActivity", jsontemp);
                LogUtil.d(String.format("Got binary message! %s", jsontemp));
                try {
                    JSONObject json = new JSONObject(jsontemp);
                    if (RequestEntity.isResultCodeCorrect(json)) {
                        // Dialog and toast work is posted with runOnUiThread rather than done
                        // directly in the socket callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialogPb.dismiss();
                                ToastUtil.showToast(R.string.qrcode_scan_iptv_login_success);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialogPb.dismiss();
                                ToastUtil.showToast(R.string.qrcode_scan_iptv_login_fail);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialogPb.dismiss();
                            ToastUtil.showToast(R.string.qrcode_scan_iptv_login_fail);
                        }
                    });
                }
                // Any binary reply, whether success, failure or unparsable, ends the session and
                // closes the screen.
                webSocketClient.disconnect();
                finish();
            }

            @Override
            public void onDisconnect(int code, String reason) {
                LogUtil.d(String.format("Disconnected! Code: %d Reason: %s", code, reason));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The isShowing check avoids dismissing a dialog that onMessage already
                        // closed.
                        if (mDialogPb.isShowing())
                            mDialogPb.dismiss();
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                LogUtil.e("Error!", error);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mDialogPb.isShowing())
                            mDialogPb.dismiss();
                    }
                });
            }
        }, extraHeaders);

        // The dialog is assigned before connect, so every socket callback finds it in mDialogPb.
        mDialogPb = new ProgressDialog(this);
        mDialogPb.setCancelable(false);
        mDialogPb.setIndeterminate(true);
        mDialogPb.setInverseBackgroundForced(false);
        mDialogPb.setMessage(getString(R.string.qrcode_scan_iptv_login));
        mDialogPb.show();
        // Connecting comes last, after the listener and dialog are ready.
        webSocketClient.connect();
    }
}
