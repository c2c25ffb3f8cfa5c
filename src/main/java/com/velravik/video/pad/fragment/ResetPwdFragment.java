/*
 * Runs the first step of a password reset, where the user picks phone or email, enters an account
 * name and asks for a verification code. The toggle buttons set the host's user type and the
 * selection of the two buttons. OK validates the name against that user type, stores it on the
 * host and calls `forgetPwd` with this fragment as the result handler. A successful
 * `forgetPassword` result shows `ResetCheckVertifyFragment`, which reads the same host fields.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.PatternMatchUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class ResetPwdFragment extends BaseFragment implements View.OnClickListener, PlatformResultHandler{

	private EditText mAccNameET;
	private Button mPhoneResetBtn,mEmailResetBtn,mOKBtn;
	private IdentifyActivity mActivity;
	private ImageView mBackIV, mCloseIV;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (IdentifyActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.reset_pwd_page, null);
		mAccNameET = (EditText)view.findViewById(R.id.number);
		mPhoneResetBtn = (Button) view.findViewById(R.id.btn_reset_by_phone);
		mEmailResetBtn = (Button) view.findViewById(R.id.btn_reset_by_email);
		mOKBtn = (Button)view.findViewById(R.id.btn_ok);
		mBackIV = (ImageView) view.findViewById(R.id.btn_back);
		mCloseIV = (ImageView) view.findViewById(R.id.btn_close);
		
		mPhoneResetBtn.setOnClickListener(this);
		mEmailResetBtn.setOnClickListener(this);
		mOKBtn.setOnClickListener(this);
		mBackIV.setOnClickListener(this);
		mCloseIV.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This only marks the phone button as selected; the host's `mUserType` is left as it was,
		// and that field is what OK validates against.
		setPhoneBtnSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset_by_phone:
			mActivity.setUserType(UserType.PHONE);
			setPhoneBtnSelected(true);
			// The field is cleared on every switch, so text typed for one account type is never
			// validated as the other.
			mAccNameET.setText("");
			mAccNameET.setHint(R.string.hint_input_phone_number);
			break;
		case R.id.btn_reset_by_email:
			mActivity.setUserType(UserType.EMAIL);
			setPhoneBtnSelected(false);
			mAccNameET.setText("");
			mAccNameET.setHint(R.string.hint_input_email);
			break;
		case R.id.btn_ok:
			String accName = mAccNameET.getText().toString();
			// An empty name is rejected first. After that, the email type needs
			// `PatternMatchUtil.isEmailAddress`, and any other type goes through
			// `PatternMatchUtil.isNumber` with 11.
			if(accName.isEmpty()){
				ToastUtil.showToast(R.string.prompt_acc_name_not_null);
			}else if(UserType.EMAIL.equals(mActivity.mUserType)){
				if(!PatternMatchUtil.isEmailAddress(accName)){
					ToastUtil.showToast(R.string.acc_name_email_error_prompt);
				}else{
					mActivity.hideInputMethod();
					// The name is stored before the request; the next fragment uses
					// `mActivity.mAccName` in its prompt and for resending.
					mActivity.setAccName(accName);
					mActivity.forgetPwd(this);
				}
			}else{
				if(!PatternMatchUtil.isNumber(accName, 11)){
					ToastUtil.showToast(R.string.acc_name_phone_error_prompt);
				}else{
					mActivity.hideInputMethod();
					mActivity.setAccName(accName);
					mActivity.forgetPwd(this);
				}
			}
			break;
		case R.id.btn_back:
			// Back and close run the same call with the same argument.
			mActivity.detachCurrentFragment(1);
			break;
		case R.id.btn_close:
			mActivity.detachCurrentFragment(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets one button to the given state and the other to its opposite, so only one of the pair
	 * shows as selected.
	 */
	private void setPhoneBtnSelected(boolean selected){
		mPhoneResetBtn.setSelected(selected);
		mEmailResetBtn.setSelected(!selected);
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		// Each result path closes the progress dialog that the host's request shows, then reports
		// a failure through the platform error table.
		mActivity.dismissProgressDialog();
		ToastUtil.showToast(ErrorCode
				.getPlatformErrorString(errorCode));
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
		// Only `forgetPassword` moves on to the code step; any other command just closes the
		// dialog and stays here.
		if (PlatformCmd.forgetPassword.equals(cmd)) {
			mActivity.showFragment(new ResetCheckVertifyFragment());
		}
	}
}
