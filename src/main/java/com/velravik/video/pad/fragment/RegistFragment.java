/*
 * First registration step: validates the account name, password and repeated password. It
 * classifies the name as an e-mail or phone account, stores the details on the host
 * IdentifyActivity and asks it to register, with this fragment handling the result. A successful
 * regist opens the verification-code step; failures dismiss the progress dialog and report the
 * error.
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
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.activity.RegistVelravikProtocalActivity;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.PatternMatchUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class RegistFragment extends BaseFragment implements View.OnClickListener, PlatformResultHandler {

	private EditText mAccNameET;
	private EditText mAccPwdET;
	private EditText mAccRePwdET;
	private Button mNextBtn;
	private ImageView mBackIV;
	private ImageView mCloseIV;
	private TextView mProtocalTv;
	private IdentifyActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an IdentifyActivity, otherwise this cast throws ClassCastException.
		mActivity = (IdentifyActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.regist_first_page, null);
		mAccNameET = (EditText) view.findViewById(R.id.acc_name_et);
		mAccPwdET = (EditText) view.findViewById(R.id.acc_pwd_et);
		mAccRePwdET = (EditText) view.findViewById(R.id.acc_re_pwd_et);
		mNextBtn = (Button) view.findViewById(R.id.btn_next);
		mBackIV = (ImageView) view.findViewById(R.id.btn_back);
		mCloseIV = (ImageView) view.findViewById(R.id.btn_close);
		mProtocalTv = (TextView) view.findViewById(R.id.end);
		mNextBtn.setOnClickListener(this);
		mBackIV.setOnClickListener(this);
		mCloseIV.setOnClickListener(this);
		mProtocalTv.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The text with id end opens the protocol screen.
		case R.id.end:
			RegistVelravikProtocalActivity.startActivity(mActivity);
			break;
		case R.id.btn_back:
			// Back and close both detach the fragment with argument 1.
			mActivity.detachCurrentFragment(1);
			break;
		case R.id.btn_close:
			mActivity.detachCurrentFragment(1);
			break;
		case R.id.btn_next:
			onNext();
			break;
		default:
			break;
		}
	}

	private void onNext() {
		// Values are used untrimmed. The checks run in order: empty name, empty password, password
		// length, then name kind, then the repeat match. For example, "abc12" (5 characters) stops
		// at the length check.
		String accName = mAccNameET.getText().toString();
		String accPwd = mAccPwdET.getText().toString();
		String accRepwd = mAccRePwdET.getText().toString();

		if (accName.isEmpty()) {
			ToastUtil.showToast(R.string.prompt_acc_name_not_null);
		} else if (accPwd.isEmpty()) {
			ToastUtil.showToast(R.string.prompt_acc_pwd_not_null);
		} else if (accPwd.length() < 6) {
			ToastUtil.showToast(R.string.prompt_acc_pwd_too_short);
		} else {
			// account name must be an e-mail address or an 11-digit phone number starting with 1
			UserType userType = null;
			// An e-mail match takes priority; a name failing both tests stops here before the
			// passwords are compared.
			if (PatternMatchUtil.isEmailAddress(accName)) {
				userType = UserType.EMAIL;
			} else if (PatternMatchUtil.isNumber(accName, 11) && accName.startsWith("1")) {
				userType = UserType.PHONE;
			} else {
				ToastUtil.showToast(R.string.acc_name_error_prompt);
				return;
			}
			if (accPwd.equals(accRepwd)) {
				mActivity.hideInputMethod();
				// The activity keeps name, password and type for the next step, and regist(this)
				// routes the result back here.
				mActivity.setAccInfo(accName, accPwd, userType);
				mActivity.regist(this);
			} else {
				ToastUtil.showToast(R.string.prompt_pwd_different);
			}
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		mActivity.dismissProgressDialog();
		PlatformCmd cmd = result.getRequestCommand();
		// Failures of other commands only dismiss the dialog, with no message.
		if (PlatformCmd.regist.equals(cmd)) {
			ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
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
			// A successful regist opens the verification-code fragment.
			mActivity.showFragment(new RegistCheckVertifyFragment());
		}
	}
}
