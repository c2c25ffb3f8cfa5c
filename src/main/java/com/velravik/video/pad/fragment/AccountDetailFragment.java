/*
 * Shows the signed-in account name in either the mail field or the phone field, and offers two
 * actions. One opens the password change fragment inside the ManagerActivity's account manager
 * fragment; the other logs out. Logout sets BaseActivity.mExitMain and shows a non-cancelable wait
 * dialog. Then, on a background thread, it destroys connections, clears the device lists and saved
 * account data, and calls the session logout. All three outcomes of that call dismiss the dialog
 * and go to IdentifyActivity.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.activity.BaseActivity;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.PatternMatchUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

/**
 * @ClassName: AccountDetailFragment 
 * @Description: 账号详情fragment
 */
public class AccountDetailFragment extends BaseFragment implements View.OnClickListener{

	private TextView mAccountMailTv;
	private TextView mAccountPhoneTv;
	private TextView mModifyPwdBtn;
	private Button mLogoutBtn;
	private ManagerActivity mActivity;
	private ProgressDialog mWaitProgressDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment. onClick
		// needs mActivity to reach the account manager fragment.
		mActivity = ((ManagerActivity) activity);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflating with a null parent means the layout root's layout parameters are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_account_detail, null);
		//初始化控件
		mAccountMailTv = (TextView) view.findViewById(R.id.account_mail_content_tv);
		mAccountPhoneTv = (TextView) view.findViewById(R.id.account_phone_content_tv);
		mModifyPwdBtn = (TextView) view.findViewById(R.id.account_modify_pwd_btn);
		mLogoutBtn = (Button) view.findViewById(R.id.account_logout);
		// Must run after the two text views are found, because it writes into them.
		judgeAccountTypeAndShow();
		
		
		//设置监听
		mModifyPwdBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		return view;
	}
	

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			//修改密码
			case R.id.account_modify_pwd_btn:
				AccountModifyPwdFragment accountModeifyPwdFragment = new AccountModifyPwdFragment();
				// The new fragment is shown through the activity's account manager fragment rather
				// than by a transaction from this fragment.
				mActivity.getAccountManagerFragment().showAccountChildFragment(accountModeifyPwdFragment);
				break;
			//退出登陆
			case R.id.account_logout:
				onLogout();
				break;
		}
	}
	
	private void onLogout() {
		BaseActivity.mExitMain = true;
		App.getInstance().setShowLoginNotify(false);
		showWaitProgressDialog();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Local cleanup finishes before the server logout is requested, so the account is
				// cleared on the device whatever the server answers.
				Connection.destroyAll();
				app.removeAllDeviceList();
				GlobalPrefs.getPreferences(app).removeAccountInfo();
				GlobalPrefs.getPreferences(context).putGetUserInfo(false);
				app.setLoginStatus("com.velravik.video.pad.NONE");
				// Success, other failure and command failure are handled the same way: dismiss the
				// dialog, then open the login page.
				Velravik.getSession().logout(0, new PlatformResultHandler() {

					@Override
					public void onSuccess(PlatformResult arg0) {
						dismissWaitProgressDialog();
						toLoginPage();
					}

					@Override
					public void onOtherFailure(PlatformResult result,
							HttpException httpException) {
						dismissWaitProgressDialog();
						toLoginPage();
					}

					@Override
					public void onCommandExecFailure(PlatformResult platformResult, int arg1) {
						dismissWaitProgressDialog();
						toLoginPage();
					}
				});
				return null;
			}
			
		}
		.execute();
	}
	
	/**
	 * Starts IdentifyActivity first and only then asks app to finish activities, then applies a
	 * left-to-right slide transition.
	 */
	private void toLoginPage() {
			startActivity(new Intent(getActivity(),
					IdentifyActivity.class));
			app.finishAllActivity();
			getActivity().overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
	}
	/***
	 * @Title: judgeAccountTypeAndShow 
	 * @Description: 判断账号类型并显示 
	 * @return: void
	 */
	private void judgeAccountTypeAndShow(){
		// A name that passes PatternMatchUtil.isEmailAddress goes to the mail field, and any other
		// non-empty name goes to the phone field. A null or empty name leaves both fields as
		// inflated.
		String account = GlobalPrefs.getPreferences(context).getCurrentAccName();
		if(!TextUtils.isEmpty(account)){
			if(PatternMatchUtil.isEmailAddress(account)){
				mAccountMailTv.setText(account);
			}else{
				mAccountPhoneTv.setText(account);
			}
		}
	}
	
	private void showWaitProgressDialog() {

		// The dialog is built once and reused. setCancelable(false) keeps the back key from
		// closing it while logout runs.
		if (mWaitProgressDialog == null) {
			mWaitProgressDialog = new ProgressDialog(context);
			mWaitProgressDialog.setMessage(getString(R.string.wait));
			mWaitProgressDialog.setCancelable(false);
			mWaitProgressDialog.setIndeterminate(false);
		}
			// Checking isShowing means a second call does not show the dialog again.
			if (!mWaitProgressDialog.isShowing()) {
				mWaitProgressDialog.show();
			}
		
	}
	
	private void dismissWaitProgressDialog() {
		
		// Does nothing if the dialog was never created or is already hidden.
		if (mWaitProgressDialog != null) {
			if ( mWaitProgressDialog.isShowing()) {
				mWaitProgressDialog.dismiss();
			}
		}
		
	}
}
