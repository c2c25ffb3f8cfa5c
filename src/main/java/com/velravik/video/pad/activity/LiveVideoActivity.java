/*
 * Shows live video for one device. startActivity passes the device id in the intent, onCreate puts
 * a LiveVideoFragment in the container and reads that id, and playback starts from a delayed first
 * onResume. Back needs two presses within two seconds to close the screen.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.constant.ScreenState;
import com.velravik.video.pad.fragment.LiveVideoFragment;
import com.velravik.video.sdk.platform.constant.DeviceType;

import java.util.Timer;
import java.util.TimerTask;

public class LiveVideoActivity extends BaseActivity {

	private LiveVideoFragment fragment;
	private String deviceId;
	/**
	 * Cleared on the first onResume; until then onKeyDown swallows back presses.
	 */
	private boolean isFirst = true;
	private Timer timer;

	public static void startActivity(Activity context, String deviceId) {
		Intent intent = new Intent(context, LiveVideoActivity.class);
		intent.putExtra("deviceId", deviceId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		findViews();
		initData();
	}

	private void findViews() {
		setContentView(R.layout.activity_live_video);
	}

	private void initData() {
		fragment = new LiveVideoFragment();
		FragmentManager fragmentMnager = getFragmentManager();
		FragmentTransaction transaction = fragmentMnager.beginTransaction();
		transaction.replace(R.id.layout_live_video_container, fragment);
		transaction.commitAllowingStateLoss();
		deviceId = getIntent().getStringExtra("deviceId");
		Log.d("TestID", "deviceId = "+deviceId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume schedules playback, 1500 ms later, on a timer thread. For that
		// reason showVideo posts its work to the UI thread. onDestroy cancels it if still pending.
		if (isFirst) {
			isFirst = false;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					showVideo();
				}
			}, 1500);
		}
	}

	private void showVideo() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Playback starts only when the device type is known and is not NVR_DANA;
				// otherwise the fragment is left idle.
				if (app.getDeviceById(deviceId).getDeviceType() != null &&
						app.getDeviceById(deviceId).getDeviceType() != DeviceType.NVR_DANA) {
					fragment.setScreenState(ScreenState.full);
					fragment.playLiveVideo(app.getDeviceById(deviceId)); 
				}
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private long lastClickBack = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// 2초 안에 두 번 누르면 종료
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed, so the default finish never runs. Example: a press at 10000
			// ms shows the toast, a press at 11500 ms is within 2000 ms and finishes, and a press
			// at 12500 ms would show the toast again. Other keys go to the base class.
			if (!isFirst) {
				long now = System.currentTimeMillis();
				if (now - lastClickBack > 2000) {
					lastClickBack = now;
					ToastUtil.showToast(R.string.click_back);
				} else {
					finish();
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
