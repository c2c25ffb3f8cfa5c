/*
 * Second registration step: shows the account held by the host IdentifyActivity, takes the
 * verification code and asks the activity to check it, with this fragment as the result handler. A
 * broadcast receiver updates the resend button from timer broadcasts. The app-level register
 * countdown starts when the step opens and restarts after each successful resend. Leaving by back
 * or close, or passing the check, stops the timer and unregisters the receiver before moving on,
 * and onDestroyView tolerates that earlier unregistration.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class RegistCheckVertifyFragment extends BaseFragment implements View.OnClickListener, PlatformResultHandler {

	private TextView mPromptTV;
	private TextView mNumberTV;
	private EditText mVertifyET;
	private ImageView mBackIV;
	private ImageView mCloseIV;
	private Button mResendVertifyBtn;
	private Button mNextBtn;
	private IdentifyActivity mActivity;
	private String mVertifyCode;
	/**
	 * Only UPDATE_REGISTER_TIMER broadcasts are handled. If the SECOND extra is missing, it reads
	 * as 0, so the button shows a 0-second countdown and stays disabled.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velravik.video.pad.action.UPDATE_REGISTER_TIMER".equals(action)) {
				int sec = intent.getIntExtra("com.velravik.video.pad.extra.SECOND", 0);
				// -1 means the countdown has finished
				if (sec == -1) {
					mResendVertifyBtn.setText(R.string.resend_vertify);
					mResendVertifyBtn.setEnabled(true);
				} else {
					// E.g. sec 30 is formatted into the resend prompt while the button stays
					// disabled until -1 arrives.
					mResendVertifyBtn.setText(getString(R.string.resend_prompt, sec));
					mResendVertifyBtn.setEnabled(false);
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an IdentifyActivity, otherwise the cast throws ClassCastException.
		mActivity = (IdentifyActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.regist_check_vertify, null);
		mPromptTV = (TextView) view.findViewById(R.id.prompt);
		mNumberTV = (TextView) view.findViewById(R.id.number);
		mVertifyET = (EditText) view.findViewById(R.id.vertify);
		mNextBtn = (Button) view.findViewById(R.id.btn_next);
		mResendVertifyBtn = (Button) view.findViewById(R.id.btn_send_vertify);
		mBackIV = (ImageView) view.findViewById(R.id.btn_back);
		mCloseIV = (ImageView) view.findViewById(R.id.btn_close);
		mResendVertifyBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mBackIV.setOnClickListener(this);
		mCloseIV.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The prompt wording and the shown number depend on mUserType and mAccName read from the
		// activity.
		if (UserType.EMAIL.equals(mActivity.mUserType)) {
			mPromptTV.setText(R.string.prompt_regist_email);
		} else {
			mPromptTV.setText(R.string.prompt_regist_phone);
		}
		mNumberTV.setText(mActivity.mAccName);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velravik.video.pad.action.UPDATE_REGISTER_TIMER");
		// Registering here pairs with unregistering on each way out, so the receiver lives only
		// while this step is on screen.
		mActivity.registerReceiver(this.mReceiver, filter);
		app.autoStartCountDownTimerOfRegist();
	}

	@Override
	public void onDestroyView() {
		try {
			mActivity.unregisterReceiver(this.mReceiver);
		} catch (IllegalArgumentException e) {
			// already unregistered by back, close or successful check
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			// Unregistering here means the later call in onDestroyView throws
			// IllegalArgumentException, which that method catches.
			mActivity.unregisterReceiver(this.mReceiver);
			app.stopRegisterTimer();
			mActivity.detachCurrentFragment(1);
			break;
		case R.id.btn_close:
			mActivity.unregisterReceiver(this.mReceiver);
			app.stopRegisterTimer();
			mActivity.detachCurrentFragment(2);
			break;
		case R.id.btn_send_vertify:
			// Resending reissues regist through the activity. On success, onSuccess restarts the
			// countdown.
			mActivity.regist(this);
			break;
		case R.id.btn_next:
			// The code is sent untrimmed; only an empty value is rejected locally.
			mVertifyCode = mVertifyET.getText().toString();
			if (mVertifyCode.isEmpty()) {
				ToastUtil.showToast(R.string.prompt_vertify_not_null);
				return;
			}
			mActivity.hideInputMethod();
			mActivity.checkRegist(mVertifyCode, this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		mActivity.dismissProgressDialog();
		PlatformCmd cmd = result.getRequestCommand();
		// Every failure toasts the ErrorCode message, whichever command failed.
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
		if (PlatformCmd.regist.equals(cmd)) {

		} else if (PlatformCmd.checkRegist.equals(cmd)) {

		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException e) {
		new HttpExceptionHandler(context).handler(e);
		mActivity.dismissProgressDialog();
	}

	@Override
	public void onSuccess(PlatformResult result) {
		mActivity.dismissProgressDialog();
		PlatformCmd cmd = result.getRequestCommand();
		if (PlatformCmd.regist.equals(cmd)) {
			app.autoStartCountDownTimerOfRegist();
		} else if (PlatformCmd.checkRegist.equals(cmd)) {
			// After a passed check the receiver and timer are stopped before the success fragment
			// is shown.
			mActivity.unregisterReceiver(this.mReceiver);
			app.stopRegisterTimer();
			mActivity.showFragment(new RegistSuccessFragment());
		}
	}
}
