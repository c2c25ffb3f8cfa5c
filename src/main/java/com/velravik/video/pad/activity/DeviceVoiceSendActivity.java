/*
 * Guides a device onto Wi-Fi by playing its network settings as sound, then waiting for the device
 * to come online. The send button shows a wait dialog and starts a round. Each round encodes the
 * settings into a cached WAV file and plays it; when playback completes, the microphone is
 * recorded on a background thread and fed to the SoundLink decoder. Two seconds of decoder
 * idleness starts another round, or after three rounds switches to the online-check dialog, whose
 * checks query the platform for the device's add state. The flags isRecord and threadDie
 * coordinate the recording thread with the caller, and the volume saved in onCreate is restored on
 * leaving or on success.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.VoiceConntionUtil;
import com.velravik.video.pad.utils.VolumeControl;
import com.velravik.video.pad.view.DeviceAddProgressDialog;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.SoundLink;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens to its own buttons, the decoder, the progress dialog's check and back events and the
 * platform's results, so all these callbacks land in this one instance.
 */
public class DeviceVoiceSendActivity extends BaseActivity implements View.OnClickListener, SoundLink.OnSoundLinkDecodeListener,
		DeviceAddProgressDialog.OnCheckDeviceOnlineStateListener, DeviceAddProgressDialog.OnKeyBackListener, PlatformResultHandler {

	private Button mSendBtn;
	private ImageView mSendImg;
	private ImageButton mBackBtn;
	private TextView mTitleTv;

	// 连接示意图
	private TextView mProgressStep3Tv, mProgressStep4Tv;
	// 连接示意图片
	private ImageView mProgressStep3Img, mProgressStep4Img;	
	// 进度条
	private DeviceAddProgressDialog progressDialog;
	// 语音发送TIP提醒对话框
	private AlertDialog mNoticeDialog;
	// 动画
	private AnimationDrawable mVoiceSendAnim;
	
	private ProgressDialog waitDialog;
	private VoiceConntionUtil mVoiceConntionUtil;
	private String mDeviceId;
	private int mOpenType;
	private int volumeProgress;
	
	/**
	 * Holds only the device ID from the intent; this list is what the add-state query sends.
	 */
	private ArrayList<String> mDeviceIdList = new ArrayList<String>();
	
	private SoundLink soundLink = new SoundLink();

	/**
	 * Number of rounds after which an idle timeout stops resending and moves on to the online
	 * check.
	 */
	private static final int MAX_COUNT = 3;
	/**
	 * Rounds started since the last press of the send button; sendAudio increments it before
	 * choosing the volume.
	 */
	private int countStep = 0;

	/**
	 * Capture settings are 44.1 kHz, 16-bit mono PCM from the microphone, used for both the buffer
	 * size query and the recorder.
	 */
	private int audioSource = MediaRecorder.AudioSource.MIC;
	private int sampleRateInHz = 44100;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int channelConfig = AudioFormat.CHANNEL_IN_MONO;

	private MediaPlayer mediaPlayer;
	private AudioRecord audioRecord;

	/**
	 * Keeps the recording loop running; setting it false from any thread makes the loop exit and
	 * release the recorder.
	 */
	private boolean isRecord;

	/**
	 * True while no recording thread runs; the thread clears it on start and sets it again only
	 * after releasing the recorder and decoder.
	 */
	private boolean threadDie = true;

	/**
	 * Milliseconds of decoder idleness after which a round counts as finished.
	 */
	private final long TIME_OUT = 2000;
	/**
	 * ID of the latest add-state request; responses with another ID are ignored, and -1 marks that
	 * the device was already found online.
	 */
	private int requestIdIncrease;
	
	/**
	 * Passes the connection parameters, device ID and open type as extras that onCreate reads
	 * back.
	 */
	public static void startActivityForResult(Activity fromActivity,VoiceConntionUtil.ConntionParam param,String mDeviceId,int mOpenType) {
		Intent intent = new Intent();
		intent.setClass(fromActivity, DeviceVoiceSendActivity.class);
		intent.putExtra("voice_param", param);
		intent.putExtra("com.velravik.video.pad.DEVICE_ID", mDeviceId);
		intent.putExtra("open_type", mOpenType);
		fromActivity.startActivityForResult(intent, 1);
		fromActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_send);
		mSendBtn = (Button) findViewById(R.id.send_voice_btn);
		mSendImg = (ImageView) findViewById(R.id.send_voice_img);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mTitleTv = (TextView) findViewById(R.id.title_function);
		mProgressStep3Tv = (TextView) findViewById(R.id.step_3);
		mProgressStep4Tv = (TextView) findViewById(R.id.step_4);
		mProgressStep3Img = (ImageView) findViewById(R.id.ic_step_3);
		mProgressStep4Img = (ImageView) findViewById(R.id.ic_step_4);

		// The image background must be an AnimationDrawable for this cast; it loops until
		// stopAudio stops it.
		mVoiceSendAnim = (AnimationDrawable) mSendImg.getBackground();
		mVoiceSendAnim.setOneShot(false);

		mBackBtn.setVisibility(View.VISIBLE);
		mTitleTv.setVisibility(View.VISIBLE);

		mBackBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);

		// sendAudio later reads the SSID, password, encryption type and, for static addressing,
		// the IP settings from this object.
		mVoiceConntionUtil = new VoiceConntionUtil(this,true, (VoiceConntionUtil.ConntionParam) getIntent().getSerializableExtra("voice_param"));
		mDeviceId = getIntent().getStringExtra("com.velravik.video.pad.DEVICE_ID");
		mDeviceIdList.add(mDeviceId);
		
		mOpenType = getIntent().getIntExtra("open_type",0);
		
		
		mTitleTv.setText(ColorString.getString(Color.WHITE,getString(R.string.smart_voice_connection)));
		requestIdIncrease = 0;

		// Saved so leaving or success can restore the volume after sendAudio has raised it.
		volumeProgress = VolumeControl.getVolume(context);

		changeProgressStep(3);
	}
	
	/**
	 * Highlights step 3 (sending) or step 4 (online check) and hides the other step's image; any
	 * other value changes nothing.
	 */
	private void changeProgressStep(int step){
		if(step == 3){
			mProgressStep3Tv.setTextColor(Color.WHITE);
			mProgressStep3Img.setVisibility(View.VISIBLE);
			mProgressStep4Tv.setTextColor(Color.BLACK);
			mProgressStep4Img.setVisibility(View.GONE);
		}else if(step == 4){
			mProgressStep4Tv.setTextColor(Color.WHITE);
			mProgressStep4Img.setVisibility(View.VISIBLE);
			mProgressStep3Tv.setTextColor(Color.BLACK);
			mProgressStep3Img.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops playback and restores the saved volume before closing; the event still goes on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopAudio();
			VolumeControl.setVolume(context, volumeProgress);  
			finish();
			overridePendingTransition(
					R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes an OK result from a screen started with request code 1 back to this screen's own
		// caller.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_voice_btn:
			startAudio();
			break;
		case R.id.btn_back_to_home:
			VolumeControl.setVolume(context, volumeProgress);  
			finish();
			overridePendingTransition(
					R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			break;
		default:
			break;
		}
	}

	/** 开始发送声音 */
	private void startAudio() {
		// Cancelling this dialog stops playback and the animation, and clears isRecord so a
		// running recording thread exits.
		waitDialog = new ProgressDialog(context);
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(true);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setMessage(getString(R.string.wait));
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopAudio();
			}
		});
		waitDialog.show();

		mVoiceSendAnim.start();

		// Resetting the count gives each press a full set of rounds, starting at the lowest
		// volume.
		countStep = 0;
		sendAudio();
	}

	/** 停止发送声音 */
	private void stopAudio() {
			
		// Ends a running recording loop; the thread itself releases the recorder.
		isRecord = false;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		if (waitDialog != null) {
			waitDialog.dismiss();			
		}

		mVoiceSendAnim.stop();
	}

	private void sendAudio() {

		// Stops a still-running recording loop, as when a decoder callback asks for a resend
		// during listening.
		isRecord = false;

		countStep++;

		// The same cache file is overwritten each round and deleted once playback completes.
		final File file = new File(getCacheDir(), "command.wav");
		// With DHCP only SSID, encryption type and password are encoded; otherwise the static IP,
		// subnet mask, gateway and both DNS servers are added.
		if (mVoiceConntionUtil.mIsDhcp) {
			soundLink.encodeWifiSetting(mVoiceConntionUtil.mSsid,
					WifiEnctype.getEnctype(mVoiceConntionUtil.mEnctype),
					mVoiceConntionUtil.mPassword, file.getAbsolutePath());
		} else {
			soundLink.encodeWifiSetting(mVoiceConntionUtil.mSsid, WifiEnctype
					.getEnctype(mVoiceConntionUtil.mEnctype),
					mVoiceConntionUtil.mPassword,
					mVoiceConntionUtil.mIp,
					mVoiceConntionUtil.mSubnetMask,
					mVoiceConntionUtil.mGateWay,
					mVoiceConntionUtil.mMainDns,
					mVoiceConntionUtil.mSecDns, file.getAbsolutePath());
		}

		// If encoding or preparing fails, the error is logged and the send is stopped. No
		// completion callback fires, so listening never starts for this round.
		try {

			mediaPlayer = new MediaPlayer();
			// 每次重发提高音量
			if(countStep <= 1) {
				VolumeControl.setVolume(context, 50);
			}else if(countStep <= 2) {
				VolumeControl.setVolume(context, 70);
			}else if(countStep <= 3) {
				VolumeControl.setVolume(context, 90);
			}else {
				VolumeControl.setVolume(context, 80);
			}

		
			mediaPlayer.setDataSource(file.getAbsolutePath());
			// Playback completion is the only path into receiveAudio, so each round plays first
			// and listens afterwards.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					file.delete();

					receiveAudio();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			stopAudio();
		}
	}

	/**
	 * Blocks the calling thread in 100 ms steps, clearing isRecord each time, until the previous
	 * recording thread has released its recorder and decoder.
	 */
	private void receiveAudio() {

		// 等待上一个录音线程结束
		while (true) {

			if (!threadDie) {
				isRecord = false;
				SystemClock.sleep(100);
			} else {
				break;
			}
		}

		// The recorder gets eight times the minimum buffer, while each read takes one
		// minimum-sized chunk.
		final int bufferSizeInBytes = AudioRecord.getMinBufferSize(
				sampleRateInHz, channelConfig, audioFormat);

		audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes * 8);

		new Thread() {

			public void run() {
				// Cleared first so that a later receiveAudio waits for this thread to finish.
				threadDie = false;

				long recordTime = 0;
				SoundLink.DecodeState lastState = null;
				int timeState = -1;

				isRecord = true;
				// Registers this activity as decode listener, so success, error and device-ID
				// reports arrive in its callbacks.
				soundLink.decodeInit(DeviceVoiceSendActivity.this);

				byte[] audioBuffer = new byte[bufferSizeInBytes];
				audioRecord.startRecording();
				while (isRecord && audioRecord != null) {
					int size = audioRecord.read(audioBuffer, 0,
							audioBuffer.length);
					// Reads returning zero or an error code are skipped without decoding.
					if (size <= 0) {
						continue;
					}

					SoundLink.DecodeState state = soundLink.decode(audioBuffer);

					Log.d(TAG, "DecodeState:" + state);

					// timeState 0 means idle since the start, 1 means decoding (which never times
					// out), and 2 means idle again after decoding. Example: IDLE at 0 ms sets 0,
					// DECODE at 800 ms sets 1, IDLE at 1500 ms sets 2, and at 3500 ms the round
					// ends. Decoding in the very first buffer leaves -1 until the next IDLE.
					if (lastState == null && state == SoundLink.DecodeState.IDLE) {
						recordTime = SystemClock.elapsedRealtime();
						timeState = 0;
					} else if (state == SoundLink.DecodeState.DECODE
							&& lastState == SoundLink.DecodeState.IDLE) {
						recordTime = SystemClock.elapsedRealtime();
						timeState = 1;
					} else if (state == SoundLink.DecodeState.IDLE
							&& lastState == SoundLink.DecodeState.DECODE) {
						recordTime = SystemClock.elapsedRealtime();
						timeState = 2;
					}

					lastState = state;

					Log.d(TAG, "DecodeState:" + state + " timeState:"
							+ timeState);

					// 空闲超时后重发或进入在线检查
					if ((timeState == 0 || timeState == 2)
							&& SystemClock.elapsedRealtime() - recordTime >= TIME_OUT) {
						// Stops this loop before control passes to the UI thread, where the next
						// round's receiveAudio waits for this thread to exit.
						isRecord = false;
						DeviceVoiceSendActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// After the third idle round, sending stops and the online check
								// begins; earlier rounds resend at the next volume.
								if (countStep >= MAX_COUNT) {
									stopAudio();
									showDeviceAddProgressDialog();
								} else {
									sendAudio();
								}
							}
						});
					}
				}

				// The recorder and decoder are released before threadDie is set, so the wait in
				// receiveAudio keeps two recorders from overlapping.
				if (audioRecord != null) {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}

				soundLink.decodeUninit();
				threadDie = true;
			};
		}.start();
	}

	/**
	 * The decoder reported that the settings arrived, so the remaining rounds are skipped and the
	 * online check starts.
	 */
	@Override
	public void onReceiveWifiSettingSuccess() {
		stopAudio();
		showDeviceAddProgressDialog();
	}

	/**
	 * An error report starts another round; the isRecord reset in sendAudio ends the current
	 * listening loop.
	 */
	@Override
	public void onReceiveError() {
		sendAudio();

	}

	/**
	 * The decoded ID is not stored; like an error, it only triggers another round.
	 */
	@Override
	public void onReceiveDeviceId(String deviceId) {
		sendAudio();
	}
	
	// 语音连接Tip提示框
	@SuppressWarnings("unused")
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.dev_add_voice_send_notice);
		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mVoiceSendAnim.stop();
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.next_step,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mVoiceSendAnim.stop();
						dialog.cancel();
						showDeviceAddProgressDialog();
					}
				});
		mNoticeDialog = builder.create();
		mNoticeDialog.show();
	}
	
	/**
	 * Each call creates a new dialog wired to this activity's check and back listeners, with step
	 * 4 highlighted while it shows.
	 */
	private void showDeviceAddProgressDialog() {
		changeProgressStep(4);
		progressDialog = new DeviceAddProgressDialog(context);
		progressDialog.setOnCheckDeviceOnlineStateListener(this);
		progressDialog.setOnKeyBackListener(this);
		progressDialog.showDialog();
	}

	private void dismissDeviceAddProgressDialog() {
		changeProgressStep(3);
		progressDialog.dismissDialog();
	}

	@Override
	public void checkOnlineState(int checkCmd) {
		if (checkCmd == 1) {
			// Each query takes the next request ID so onSuccess can drop stale responses; results
			// arrive through this activity's PlatformResultHandler methods.
			Velravik.getSession().getDeviceAddState(++requestIdIncrease,mDeviceIdList, 1, 0xFFFF, this);
		}else{
			// Any command other than 1 is treated as failure to reach the server.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissDeviceAddProgressDialog();
					ToastUtil.showToast(R.string.add_device_fail_connect_server);
				}
			});
		}
	}

	@Override
	public void onKeyBack() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDeviceAddProgressDialog();
				// Restarts the request ID count when the user backs out of the online check.
				requestIdIncrease = 0;
			}
		});
	}
	
	@Override
	public void onCommandExecFailure(PlatformResult arg0, int arg1) {
		// Both failure paths close the check dialog and toast the error.
		dismissDeviceAddProgressDialog();
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(arg1));
		
	}

	@Override
	public void onOtherFailure(PlatformResult arg0, HttpException arg1) {
		dismissDeviceAddProgressDialog();
		ToastUtil.showToast(arg1.getMessage());
		
	}

	@Override
	public void onSuccess(PlatformResult result) {
		// Only the newest request's result counts; after the device is found online the ID is -1,
		// so later responses are ignored.
		if(result.getRequestId() == requestIdIncrease){
			@SuppressWarnings({"rawtypes", "unchecked"})
			ArrayList<DeviceAddState> deviceAddStateList = (ArrayList) ((GetDeviceAddStateResult)result).getDeviceState();
			for(DeviceAddState deviceAddStateEntity : deviceAddStateList){
				// Only this device's entry with ONLINE status ends the check; other states leave
				// the dialog running for further checks.
				if(deviceAddStateEntity.getDeviceId().equals(mDeviceId) && deviceAddStateEntity.getOnlineType() == OnlineType.ONLINE){
					dismissDeviceAddProgressDialog();
					requestIdIncrease = -1;
					VolumeControl.setVolume(context, volumeProgress);  
					ToastUtil.showToast(R.string.add_device_has_online);
					//判断是由增强进来，还是由智慧接入进来
					if(mOpenType == DeviceAddTypeActivity.ADD_DEVICE){
						DeviceAddActivity.startActivityForResult(context, mDeviceId,DeviceAddActivity.START_BY_OTHER);
					}else {
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		}
	}
}
