/*
 * Changes the account password. A click on OK runs local validation, then sends modifyPassword
 * with only the new password and this fragment as result handler, while a spinner is shown. On
 * success the new password replaces the stored one and the screen goes back. On failure an error
 * message is shown. Creating the view disables portrait clicks in the host's
 * AccountManagerFragment, so the host must be a ManagerActivity.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class AccountModifyPwdFragment extends BaseFragment implements View.OnClickListener, PlatformResultHandler {

	private ManagerActivity mActivity;
	private EditText mOldPwdEdit;
	private EditText mNewPwdEdit;
	private EditText mConfirmNewPwdEdit;
	private ProgressDialog mProgressDialog;
	private Button mOkBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any other activity throws ClassCastException here.
		mActivity = (ManagerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_modify_pwd, null);
		mOldPwdEdit = (EditText) view.findViewById(R.id.account_info_old_pwd_content_edit);
		mNewPwdEdit = (EditText) view.findViewById(R.id.account_info_new_pwd_content_edit);

		mConfirmNewPwdEdit = (EditText) view.findViewById(R.id.account_info_confirm_new_pwd_content_edit);
		mOkBtn = (Button) view.findViewById(R.id.account_info_ok_btn);
		mOkBtn.setOnClickListener(this);

		// Relies on the host already holding its AccountManagerFragment, and stops portrait clicks
		// while this screen is shown.
		mActivity.getAccountManagerFragment().setUserPhotoViewClickable(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_info_ok_btn:
			if (inputVerify()) {
				showProgressDialog();
				// The old password is checked only locally in inputVerify; the request carries
				// only the new one, under request id 1.
				Velravik.getSession().modifyPassword(1, mNewPwdEdit.getText().toString(), this);
			}
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast and returns false. Example: old
	 * password matching the stored one, new and confirm both "abc123" pass the 6 to 16 length
	 * check, are equal, and contain digits and letters, so the result is true; "abcdef" fails only
	 * the final format check.
	 */
	private boolean inputVerify() {
		boolean isValid = false;
		if (TextUtils.isEmpty(mOldPwdEdit.getText().toString())) {
			ToastUtil.showToast(R.string.account_old_pwd_can_not_null);
		} else if (TextUtils.isEmpty(mNewPwdEdit.getText().toString())) {
			ToastUtil.showToast(R.string.account_new_pwd_can_not_null);
		} else if (TextUtils.isEmpty(mConfirmNewPwdEdit.getText().toString())) {
			ToastUtil.showToast(R.string.account_confirm_new_pwd_can_not_null);
		} else if (!GlobalPrefs.getPreferences(context).getCurrentAccPwd().equals(mOldPwdEdit.getText().toString())) {
			ToastUtil.showToast(R.string.account_old_pwd_error);
		} else if (mNewPwdEdit.getText().toString().length() < 6 || mNewPwdEdit.getText().toString().length() > 16
				|| mConfirmNewPwdEdit.getText().toString().length() < 6
				|| mConfirmNewPwdEdit.getText().toString().length() > 16) {
			ToastUtil.showToast(R.string.account_pwd_in_size);
		} else if (!mNewPwdEdit.getText().toString().equals(mConfirmNewPwdEdit.getText().toString())) {
			ToastUtil.showToast(R.string.account_new_pwd_not_same);
		} else {
			boolean hasNum = false;
			boolean hasLetter = false;
			// Character.isDigit and isLetter accept any Unicode digit or letter, not just ASCII.
			for (int i = 0; i < mNewPwdEdit.getText().toString().length(); i++) {
				char charAtPosition = mNewPwdEdit.getText().toString().charAt(i);
				hasNum |= Character.isDigit(charAtPosition);
				hasLetter |= Character.isLetter(charAtPosition);
			}
			if (hasNum && hasLetter) {
				isValid = true;
			} else {
				ToastUtil.showToast(R.string.account_pwd_format);
			}
		}
		return isValid;
	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getString(R.string.wait));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onCommandExecFailure( PlatformResult result, int errorCode) {
		dismissProgressDialog();
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
	}

	@Override
	public void onOtherFailure( PlatformResult result, HttpException exception) {
		dismissProgressDialog();
		new HttpExceptionHandler(context).handler(exception);
	}

	@Override
	public void onSuccess( PlatformResult result) {
		dismissProgressDialog();
		ToastUtil.showToast(R.string.account_pwd_modify_success);
		// 直接设置保存新密码
		GlobalPrefs.getPreferences(context).putCurrentAccPwd(mNewPwdEdit.getText().toString());
		// Leaves this screen through a back press once the change succeeds.
		context.onBackPressed();
	}

}
