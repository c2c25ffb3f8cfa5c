/*
 * Shows warning messages for one device, whose id arrives as an intent extra, in a
 * WarningMessageFragment added to message_container. While alive it listens for the new-message
 * broadcast and refreshes only when the broadcast names the same device. On creation it broadcasts
 * a request to cancel the new-message mark, and leaving the screen unregisters the listener and
 * starts MainActivity.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.fragment.message.WarningMessageFragment;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitleTV;
	private WarningMessageFragment mWarningMsgFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private String mDeviceId;
	
	/**
	 * Reacts only to the new-message action, and only when its device id equals mDeviceId.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("Test","MessageActivity.onReceive");
			if("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE".equals(action)){
				String deviceId = intent.getStringExtra("com.velravik.video.pad.DEVICE_ID");
				if(deviceId.equals(mDeviceId)){
					refreshWarnMsg();
				}
			}
		}
	};
	
	private void refreshWarnMsg(){
		if(mWarningMsgFragment != null){
			
			mWarningMsgFragment.setDeviceId(mDeviceId);
			mWarningMsgFragment.refreshData(true);
		}
	}
	
	/**
	 * Puts the device id under the same extra key that onCreate reads back.
	 */
	public static void startToActivity(Activity fromActivity,String deviceId){
		Intent intent = new Intent(fromActivity, MessageActivity.class);
		intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
		fromActivity.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_page);
		View backBtn = findViewById(R.id.btn_back_to_home);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		mTitleTV = (TextView)findViewById(R.id.title_function);
		mTitleTV.setVisibility(View.VISIBLE);
		mTitleTV.setText(R.string.warning_msg);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE");
		// Registered before the id check, so the unregister in onDestroy also matches when the
		// activity finishes early for a missing id.
		registerReceiver(mReceiver, intentFilter);
		
		
		mDeviceId = getIntent().getStringExtra("com.velravik.video.pad.DEVICE_ID");
		if(TextUtils.isEmpty(mDeviceId)){
			finish();
		}else{
			mFragmentManager = getFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			mFragmentTransaction.add(R.id.message_container,WarningMessageFragment.newInstance(mDeviceId));
			mFragmentTransaction.commit();
			// Sent only once the fragment has been added for a non-empty device id.
			notifyToCancelNewMsg();
		}
		
		
	}
	
	private void notifyToCancelNewMsg(){
		sendBroadcast(new Intent("com.velravik.video.pad.action.CANCEL_NEW_MSG_MARK"));
	}

	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back_to_home:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters first, then opens MainActivity, so leaving this screen by any path lands
		// there.
		unregisterReceiver(mReceiver);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		super.onDestroy();
	}

}
