/*
 * Runs the second step of a password reset, where the user enters a new password twice plus a
 * verification code and can ask for the code to be sent again. `toSave` checks the inputs locally,
 * stores the password on the host and sends the check with this fragment as the result handler. A
 * countdown in `app` broadcasts `UPDATE_FIND_TIMER` with a second count, and `mReceiver` turns
 * that count into the resend button's text and enabled state. The receiver is registered in
 * `onActivityCreated` before the countdown starts. Back, close, a successful check and
 * `onDestroyView` all unregister it through one guarded method. `onSuccess` uses the request
 * command to tell a resend apart from a finished check.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ResetCheckVertifyFragment extends BaseFragment implements
		View.OnClickListener, PlatformResultHandler {

	private IdentifyActivity mActivity;
	private TextView mVertifyPromptTV;
	private EditText mPwdET, mRepwdET, mVertifyET;
	private Button mResendBtn, mSaveBtn;
	private ImageView mBackIV, mCloseIV;
	/**
	 * Lets `unregisterFindReceiver` be called from several paths while unregistering only once,
	 * since Android's `unregisterReceiver` throws for a receiver that is not registered.
	 */
	private boolean mReceiverRegistered;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (IdentifyActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.reset_check_vertify_page, null);
		mPwdET = (EditText) view.findViewById(R.id.pwd_et);
		mRepwdET = (EditText) view.findViewById(R.id.repwd_et);
		mVertifyET = (EditText) view.findViewById(R.id.vertify);
		mResendBtn = (Button) view.findViewById(R.id.btn_resend_vertify);
		mSaveBtn = (Button) view.findViewById(R.id.btn_save);
		mVertifyPromptTV = (TextView) view.findViewById(R.id.vertify_prompt);
		mBackIV = (ImageView) view.findViewById(R.id.btn_back);
		mCloseIV = (ImageView) view.findViewById(R.id.btn_close);

		mResendBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mBackIV.setOnClickListener(this);
		mCloseIV.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (UserType.EMAIL.equals(mActivity.mUserType)) {
			// The prompt is formatted with the account name that the host kept from the previous
			// step.
			mVertifyPromptTV.setText(getString(
					R.string.send_email_vertify_success_prompt,
					mActivity.mAccName));
		} else {
			mVertifyPromptTV.setText(getString(
					R.string.send_phone_vertify_success_prompt,
					mActivity.mAccName));
		}
		
		// The receiver is registered before the countdown starts, so the broadcasts from its first
		// ticks have somewhere to go.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velravik.video.pad.action.UPDATE_FIND_TIMER");
		mActivity.registerReceiver(mReceiver,filter);
		mReceiverRegistered = true;
		app.autoStartCountDownTimerOfFind();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			toSave();
			break;
		case R.id.btn_back:
			// Leaving the screen stops the countdown and detaches the receiver before the fragment
			// goes; back passes 1 to the host and close passes 2.
			unregisterFindReceiver();
			app.stopFindTimer();
			mActivity.detachCurrentFragment(1);
			break;
		case R.id.btn_close:
			unregisterFindReceiver();
			app.stopFindTimer();
			mActivity.detachCurrentFragment(2);
			break;
		case R.id.btn_resend_vertify:
			// This asks the host for a new code with this fragment as handler; the
			// `forgetPassword` branch of `onSuccess` then restarts the countdown.
			mActivity.forgetPwd(this);
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order and the first failure shows its toast and stops. For example,
	 * "abc12" gives the too-short message (5 < 6) even when the repeat differs, and the code is
	 * checked only once both passwords pass.
	 */
	private void toSave(){
		String pwd = mPwdET.getText().toString();
		String repwd = mRepwdET.getText().toString();
		String vertifyCode = mVertifyET.getText().toString();
		if(TextUtils.isEmpty(pwd)){
			ToastUtil.showToast(R.string.prompt_acc_pwd_not_null);
		}else if(pwd.length()<6){
			ToastUtil.showToast(R.string.prompt_acc_pwd_too_short);
		}else if(!pwd.equals(repwd)){
			ToastUtil.showToast(R.string.prompt_pwd_different);
		}else if(TextUtils.isEmpty(vertifyCode)){
			ToastUtil.showToast(R.string.prompt_vertify_not_null);
		}else{
			mActivity.hideInputMethod();
			// The password is stored on the host before the check request is sent.
			mActivity.setAccPwd(pwd);
			mActivity.checkFrogetPwd(vertifyCode, this);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velravik.video.pad.action.UPDATE_FIND_TIMER".equals(action)) {
				// A broadcast without the extra reads as 0, which shows a 0-second prompt and
				// leaves the button disabled.
				int sec = intent.getIntExtra(
						"com.velravik.video.pad.extra.SECOND", 0);
				// -1 marks the end of the countdown and is the only value that re-enables
				// resending.
				if(sec==-1){
					mResendBtn.setText(R.string.resend_vertify);
					mResendBtn.setEnabled(true);
				}else{
					mResendBtn.setText(getString(
							R.string.resend_prompt, sec));
					mResendBtn.setEnabled(false);
				}
			}
		}
	};

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		// Each result path dismisses the progress dialog; here the platform error code is turned
		// into a message string.
		mActivity.dismissProgressDialog();
		ToastUtil.showToast(ErrorCode
				.getPlatformErrorString(errorCode));
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException e) {
		// Transport errors are reported through `HttpExceptionHandler` rather than the platform
		// error table.
		new HttpExceptionHandler(context).handler(e);
		mActivity.dismissProgressDialog();
	}

	@Override
	public void onSuccess(PlatformResult result) {
		mActivity.dismissProgressDialog();
		// This handler serves both the resend and the check request, so the command picks the
		// branch; any other command only closes the dialog.
		PlatformCmd cmd = result.getRequestCommand();
		if (PlatformCmd.forgetPassword.equals(cmd)) {
			app.autoStartCountDownTimerOfFind();
		} else if (PlatformCmd.checkForgetPassword.equals(cmd)) {
			unregisterFindReceiver();
			app.stopFindTimer();
			mActivity.detachCurrentFragment(2);
			ToastUtil.showToast(R.string.find_success);
		}
	}

	@Override
	public void onDestroyView() {
		// This covers any other way of leaving the screen; the flag makes it a no-op when back,
		// close or success already unregistered.
		unregisterFindReceiver();
		super.onDestroyView();
	}

	private void unregisterFindReceiver() {
		if (mReceiverRegistered) {
			mReceiverRegistered = false;
			mActivity.unregisterReceiver(mReceiver);
		}
	}
}
