/*
 * Scans a device QR code with the camera and asks the platform whether that device can be added,
 * then routes the user accordingly. onCreate sets up CameraManager, the views and the beep, and
 * registers as callback of the preview surface. surfaceCreated opens the camera and starts
 * CaptureActivityHandler, and surfaceDestroyed stops that handler and closes the camera on a
 * background task. The decoder's handleDecode lower-cases the text, shows a blocking progress
 * dialog and sends getDeviceAddState with request id 0. onSuccess or a failure callback then
 * dismisses the dialog and opens DeviceAddActivity, DeviceAddTypeActivity or an alert.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.StringUtil;
import com.velravik.video.pad.view.zxing.camera.CameraManager;
import com.velravik.video.pad.view.zxing.decoding.CaptureActivityHandler;
import com.velravik.video.pad.view.zxing.view.ViewfinderView;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This activity opens the camera and scans a device QR code, then queries
 * whether the scanned device can be added.
 */
public class QRCodeCaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener, ViewfinderView.OnTextViewDeterminListener, PlatformResultHandler {

	/**
	 * Arguments to controlFlashLamp; any other value leaves the camera unchanged.
	 */
	private static final int OPEN_FLASH_LAMP = 1;
	private static final int CLOSE_FLASH_LAMP = 2;

	private static final float BEEP_VOLUME = 1.0f;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Tracks whether torch mode is on; each switch also updates the label and icon, so all three
	 * change together.
	 */
	private boolean isFlashLampOpen;

	private RelativeLayout mFlashLampLy;
	private ImageView mFlashLampImg;
	private TextView mFlashLampStateTv;

	private ImageButton mBackBtn;
	private ImageButton mIdInputBtn;
	private ImageButton mLocalSearchBtn;
	private TextView mTitleView;

	private ProgressDialog mDialogPb;

	/**
	 * Created on the first surface creation and cleared when the surface is destroyed, so
	 * getHandler can return null.
	 */
	private CaptureActivityHandler mHandler;
	private ViewfinderView viewfinderView;

	private MediaPlayer mediaPlayer;

	/**
	 * Both stay null and are passed to CaptureActivityHandler as they are.
	 */
	private Vector<BarcodeFormat> mDecodeFormats;
	private String mCharacterSet;
	/**
	 * Shortened owner name shown in the "added by someone else" alert; it is null until a reply
	 * carries a non-empty owner name.
	 */
	private String mOwnerAccName;
	/**
	 * Scanned text, trimmed and then lower-cased; replies whose device id differs from it are
	 * ignored.
	 */
	private String mQrcode;
	
	/**
	 * True only when the login status equals one fixed marker string; in that case onCreate also
	 * reads the add-device use status for the current account.
	 */
	private boolean mLoginAuthor;
	

	/**
	 * Uses request code 1, so the caller sees code 1 in its onActivityResult.
	 */
	public static void startActivityForResult(Activity activity) {
		Intent intent = new Intent(activity, QRCodeCaptureActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLoginAuthor = "com.velravik.video.pad.AUTHOR".equals(app.getLoginStatus());
		
		setContentView(R.layout.activity_qrcode_capture);
		// 初始化 CameraManager
		try {
			// CameraManager must be set up before any camera use; on failure a toast is shown and
			// the method returns before any view is wired.
			CameraManager.init(getApplication());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(R.string.qrcode_scan_open_error);
			finish();
			return;
		}
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		mFlashLampStateTv = (TextView) findViewById(R.id.flash_lamp_state_tv);
		mFlashLampImg = (ImageView) findViewById(R.id.flash_lamp_img);
		mFlashLampLy = (RelativeLayout) findViewById(R.id.flash_lamp_ly);

		isFlashLampOpen = false;
		mFlashLampStateTv.setText(R.string.add_device_flash_lamp_open);
		mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_off);
		
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mIdInputBtn = (ImageButton) findViewById(R.id.btn_id_input);
		mLocalSearchBtn = (ImageButton) findViewById(R.id.btn_local_search);
		mTitleView = (TextView) findViewById(R.id.title_function);
		mBackBtn.setVisibility(View.VISIBLE);
		mIdInputBtn.setVisibility(View.VISIBLE);
		mLocalSearchBtn.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mIdInputBtn.setOnClickListener(this);
		mLocalSearchBtn.setOnClickListener(this);
		mTitleView.setText(ColorString.getString(Color.WHITE,
				getString(R.string.add_device_qrcode)));

		mFlashLampLy.setOnClickListener(this);
		viewfinderView.setOnTextViewDeterminListener(this);

		// The camera opens only once this surface exists, through surfaceCreated; the push-buffers
		// type is what camera preview needed on older Android versions.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mDecodeFormats = null;
		mCharacterSet = null;

		initBeepSound();

		String accName = GlobalPrefs.getPreferences(this).getCurrentAccName();
		if (mLoginAuthor) {
			GlobalPrefs.getPreferences(this).getAddDeviceUseStatus(accName);
		}
	}


	/**
	 * 扫描成功，处理反馈信息
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		// Beeps and vibrates first, then turns the torch off so it does not stay lit while the
		// query runs.
		playBeepSoundAndVibrate();

		mQrcode = obj.getText().trim();
		if (isFlashLampOpen) {
			controlFlashLamp(CLOSE_FLASH_LAMP);
			mFlashLampStateTv.setText(R.string.add_device_flash_lamp_open);
			mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_off);
			isFlashLampOpen = false;
		}

		/*
		 * 查询设备是否可添加
		 */
		if (TextUtils.isEmpty(mQrcode)) {
			// Text that is blank after trimming, such as a code holding only spaces, ends the scan
			// with a toast instead of sending a query.
			ToastUtil.showToast(R.string.qrcode_scan_error);
			finish();
		}
		else {
			// The progress dialog cannot be cancelled, so it stays until one of the platform
			// callbacks dismisses it.
			mDialogPb = new ProgressDialog(this);
			mDialogPb.setCancelable(false);
			mDialogPb.setIndeterminate(true);
			mDialogPb.setInverseBackgroundForced(false);
			mDialogPb.setMessage(getString(R.string.wait));
			mDialogPb.show();

			ArrayList<String> idList = new ArrayList<String>();
			// Lower-casing here means a code read as "AB12" is both sent and later compared as
			// "ab12"; request id 0 is what onSuccess checks to recognise this reply.
			mQrcode = mQrcode.toLowerCase();
			idList.add(mQrcode);
			Velravik.getSession().getDeviceAddState(0, idList, 1, 65535, this);
		}


		// The decoder's bitmap is not used again, so its pixel memory is freed at once.
		barcode.recycle();
		
		
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply with request code 1 is handled: this activity then reports
		// RESULT_OK to its own caller and finishes; any other result leaves the scanner open.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
                setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * The driver is opened on every surface creation, but the handler is created only when null,
	 * which surfaceDestroyed resets.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) throws IOException {
		CameraManager.get().openDriver(surfaceHolder);
		if (mHandler == null) {
			mHandler = new CaptureActivityHandler(this, mDecodeFormats,
					mCharacterSet);
		}
	}

	/**
	 * Reads the camera parameters, changes the flash mode and writes them back; this relies on the
	 * camera already opened by initCamera.
	 */
	private void controlFlashLamp(int toState) {
		if (toState == OPEN_FLASH_LAMP) {
			Camera camera = CameraManager.get().getCamera();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		} else if (toState == CLOSE_FLASH_LAMP) {
			Camera camera = CameraManager.get().getCamera();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			initCamera(holder);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(R.string.qrcode_scan_open_error);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Decoding is stopped before the camera is closed; closeDriver then runs off the UI thread
		// through AsyncTask.execute.
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}

		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {
				CameraManager.get().closeDriver();
			}
		});
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * After one playback the player is released and nulled, and initBeepSound runs only from
	 * onCreate, so the beep sounds at most once per activity instance.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.stop();
			player.release();
			mediaPlayer = null;
		}
	};

	/**
	 * Loads the beep from a raw resource; on IOException the player is released and left null, so
	 * a scan then only vibrates.
	 */
	private void initBeepSound() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player when the beep never played to completion.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void playBeepSoundAndVibrate() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Turns the torch off and leaves with a slide animation; every key returns false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFlashLampOpen) {
				controlFlashLamp(CLOSE_FLASH_LAMP);
				mFlashLampStateTv.setText(R.string.add_device_flash_lamp_open);
				mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_off);
				isFlashLampOpen = false;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches the torch on or off and swaps the label and icon to offer the opposite action.
		case R.id.flash_lamp_ly:
			if (!isFlashLampOpen) {
				controlFlashLamp(OPEN_FLASH_LAMP);
				mFlashLampStateTv.setText(R.string.add_device_flash_lamp_close);
				mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_on);
				isFlashLampOpen = true;
			} else {
				controlFlashLamp(CLOSE_FLASH_LAMP);
				mFlashLampStateTv.setText(R.string.add_device_flash_lamp_open);
				mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_off);
				isFlashLampOpen = false;
			}
			break;
		case R.id.btn_back_to_home:
			if (isFlashLampOpen) {
				controlFlashLamp(CLOSE_FLASH_LAMP);
				mFlashLampStateTv.setText(R.string.add_device_flash_lamp_open);
				mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_off);
				isFlashLampOpen = false;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			break;
		// Local search and ID entry also turn the torch off before opening their screens, keeping
		// this scanner underneath.
		case R.id.btn_local_search:
			if (isFlashLampOpen) {
				controlFlashLamp(CLOSE_FLASH_LAMP);
				mFlashLampStateTv.setText(R.string.add_device_flash_lamp_open);
				mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_off);
				isFlashLampOpen = false;
			}
			LocalSearchActivity.startActivityForResult(context);
			break;
		case R.id.btn_id_input:
			if (isFlashLampOpen) {
				controlFlashLamp(CLOSE_FLASH_LAMP);
				mFlashLampStateTv.setText(R.string.add_device_flash_lamp_open);
				mFlashLampImg.setImageResource(R.drawable.ic_flash_lamp_off);
				isFlashLampOpen = false;
			}
			// An empty id with START_BY_INPUT opens the add screen for an id entered by hand.
			DeviceAddActivity.startActivityForResult(context, "", DeviceAddActivity.START_BY_INPUT);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTexvViewDetermin(final float xPx, final float yPx) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mFlashLampLy.setX(xPx);
				mFlashLampLy.setY(yPx + context.getResources().getDimensionPixelSize(R.dimen.dp80));
			}
		});
	}

	@Override
	public void onCommandExecFailure(PlatformResult platformResult, int errorCode) {
		// Both failure callbacks dismiss the progress dialog, show the error as a toast and end
		// the activity.
		mDialogPb.dismiss();
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
		finish();
	}

	@Override
	public void onOtherFailure(PlatformResult platformResult, HttpException he) {
		mDialogPb.dismiss();
		ToastUtil.showToast(he.getMessage());
		finish();
	}

	@Override
	public void onSuccess(PlatformResult platformResult) {

		// Only the reply to request id 0, sent by handleDecode, is handled here.
		int requetId = platformResult.getRequestId();

		if (requetId == 0) {
			GetDeviceAddStateResult getDeviceAddStateResult = (GetDeviceAddStateResult) platformResult;

			ArrayList<DeviceAddState> deviceAddStateList = (ArrayList<DeviceAddState>) getDeviceAddStateResult.getDeviceState();
			// An empty list or a reply for a different device only dismisses the dialog and keeps
			// this screen open.
			if (deviceAddStateList == null || deviceAddStateList.size() == 0) {
				mDialogPb.dismiss();
				return;
			}

			DeviceAddState addStateResult = deviceAddStateList.get(0);

			if (!mQrcode.equals(addStateResult.getDeviceId())) {
				mDialogPb.dismiss();
				return;
			}

			AddType addType = addStateResult.getAddType();
			OnlineType onlineType = addStateResult.getOnlineType();
			String ownerName = addStateResult.getOwnerName();

			if (!TextUtils.isEmpty(ownerName)) {
				// mOwnerAccName keeps its earlier value when this reply has no owner name.
				mOwnerAccName = StringUtil.getThumbAccName(ownerName);
			}

			/**
			 * 在线，未添加
			 */
			if (onlineType == OnlineType.ONLINE && addType == AddType.NO_ADDED) {
				// An online device that nobody has added goes to DeviceAddActivity with the
				// scanned id and START_BY_OTHER.
				mDialogPb.dismiss();
				DeviceAddActivity.startActivityForResult(context, mQrcode, DeviceAddActivity.START_BY_OTHER);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);

			}

			/**
			 * 已被自己添加
			 */
			else if (addType == AddType.ADDED_BY_ME) {
				// The alert cannot be cancelled or dismissed by an outside touch; its OK button is
				// the only way out and finishes this activity.
				mDialogPb.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.alert);
				builder.setMessage(R.string.add_device_toast_my_device);
				builder.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				AlertDialog myDeviceDialog = builder.create();
				myDeviceDialog.setCancelable(false);
				myDeviceDialog.setCanceledOnTouchOutside(false);
				myDeviceDialog.show();
			}

			/**
			 * 已被别人添加
			 */
			else if (addType == AddType.ADDED_BY_OTHER) {
				mDialogPb.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.alert);
				// The owner's shortened name fills the message; it is null when no reply has
				// carried an owner name.
				builder.setMessage(getString(R.string.add_device_toast_other_device, mOwnerAccName));
				builder.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				AlertDialog myDeviceDialog = builder.create();
				myDeviceDialog.setCancelable(false);
				myDeviceDialog.setCanceledOnTouchOutside(false);
				myDeviceDialog.show();
			}

			/**
			 * 不在线，未添加
			 */
			else if (onlineType != OnlineType.ONLINE && addType == AddType.NO_ADDED){
				// A device that is not online and not added goes to DeviceAddTypeActivity as an
				// IPC, with the scanned id and ADD_DEVICE.
				mDialogPb.dismiss();
				DeviceAddTypeActivity.startActivityForResult(this, mQrcode, DeviceType.IPC, DeviceAddTypeActivity.ADD_DEVICE);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		}
		
	}

}
