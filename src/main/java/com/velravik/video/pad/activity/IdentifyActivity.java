/*
 * Hosts the sign-in flow. onCreate places a LoginFragment in the login container, and later
 * screens are swapped in through showFragment. mFragmentDepth counts how many screens sit above
 * the login screen, so onBackPressed knows how many back-stack entries to pop. Fragments first
 * store the account name, password and user type, then call regist, checkRegist, forgetPwd,
 * checkFrogetPwd or login. Each of these shows a shared progress dialog and hands the request to
 * Session with a result handler. When this activity is the handler, its callbacks close the
 * dialog, and a successful login saves the account and opens MainActivity.
 */
package com.velravik.video.pad.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.NetWorkState;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.fragment.LoginFragment;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.manager.ConfigManager;
import com.velravik.video.pad.notification.NotificationController;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.umeng.update.UmengUpdateAgent;

public class IdentifyActivity extends  BaseActivity implements PlatformResultHandler{
	
	
	/**
	 * Filled by setAccInfo or the single setters before any Session call, because the request
	 * methods read these fields instead of taking the values as arguments.
	 */
	public String mAccName;
	private String mAccPwd;
	public UserType mUserType;

	private LoginFragment mLoginFragment;

	/**
	 * Counts screens stacked above the login screen. showFragment resets it to 0 for a
	 * LoginFragment and adds 1 for anything else, and detachCurrentFragment subtracts what it
	 * pops.
	 */
	private int mFragmentDepth;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	
	private ProgressDialog mProgressDialog;
	private InputMethodManager mInputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app.initLanuage();
		setContentView(R.layout.identify_page);
		
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		((ImageView)findViewById(R.id.title_velravik)).setVisibility(View.VISIBLE);
		
		mLoginFragment = new LoginFragment();
		mFragmentManager = getFragmentManager();
		// The login screen is also added to the back stack, so at depth 0 onBackPressed finishes
		// the activity instead of popping.
		showFragment(mLoginFragment);
		
		//自动检测升级
		umengUpdate();
	}
	
/**
 * Allows update checks on any network, with delta packages and the automatic prompt. It then runs
 * a silent background update when NetUtil reports a LAN connection and the prompting update
 * otherwise.
 */
private void umengUpdate(){
        
        NetWorkState netWorkState = NetUtil.getNetWorkStatus();
        
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setDeltaUpdate(true);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateUIStyle(0);
        
        if(netWorkState == NetWorkState.CONNECTED_LAN || netWorkState==NetWorkState.CONNECTED_MOBILE_AND_LAN){
        	//在后台静默更新
        	UmengUpdateAgent.silentUpdate(this);
        }else{
        	UmengUpdateAgent.update(this);
        }
    }

	//వెనుకకు బటన్ ప్రతిస్పందన విధానం
	@Override
	public void onBackPressed() {
		// Depths 1 and 2 both pop a single entry, so back from depth 2 lands on depth 1. Depth 3
		// pops all three entries and returns straight to the login screen, for example 3 becomes
		// 0. Any other depth is ignored.
		switch(mFragmentDepth)
		{
			case 0:
				NotificationController.getInstance(this).cancelAllNotification();
				finish();
				break;
			case 1:  //註冊与忘记密码 లేయర్
			case 2:  
				detachCurrentFragment(1);
				break;
			case 3:  //알림코드 확인층
				detachCurrentFragment(mFragmentDepth);
				break;
		}
	}

	/**
	 * Lowers the depth by backStack, then calls the base onBackPressed that many times, each call
	 * popping one fragment transaction. backStack should not exceed the current depth, since the
	 * counter is not clamped.
	 */
	public void detachCurrentFragment(int backStack)
	{
		mFragmentDepth -= backStack;
		for(int i = 0; i < backStack; ++i)
			super.onBackPressed();
	}
	
	/**
	 * Overwrites the counter directly, bypassing the counting done in showFragment.
	 */
	public void setFragmentDepth(int depth)
	{
		mFragmentDepth = depth;
	}
	
	//Fragment 전환
	public void showFragment(Fragment fragment)
	{
		// The depth is updated before the transaction so onBackPressed sees the new value
		// immediately. commitAllowingStateLoss lets the swap happen even after state has been
		// saved.
		if(fragment instanceof LoginFragment)
			mFragmentDepth = 0;
		else
			mFragmentDepth++;
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.replace(R.id.login_container, fragment);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commitAllowingStateLoss();
	}

	//프로세스 창 표시
	public void showProgressDialog(String msg)
	{
		// The dialog is created lazily once and then reused, so a second request while it is
		// showing only changes the text. It is not cancelable, so only dismissProgressDialog
		// removes it.
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setMessage(msg);
		if(!mProgressDialog.isShowing())
		{
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog()
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}

	//계정 정보 (username, password, usertype) 설정
	public void setAccInfo(String accName, String accPwd, UserType userType)
	{
		mAccName = accName;
		mAccPwd = accPwd;
		mUserType = userType;
	}

	public void setAccName(String accName) {
		this.mAccName = accName;
	}

	public void setAccPwd(String accPwd) {
		this.mAccPwd = accPwd;
	}

	public void setUserType(UserType userType) {
		this.mUserType = userType;
	}

	//등록
	public void regist(PlatformResultHandler handler)
	{
		showProgressDialog(getString(R.string.regist_prompt));
		// Uses the stored name, password and user type. The dialog stays up until whichever
		// handler receives the result calls dismissProgressDialog.
		Session.regist(0, mAccName, mAccPwd, mUserType, "", handler);
	}
	
	//체크등록
	public void checkRegist(String activeCode, PlatformResultHandler handler)
	{
		showProgressDialog(getString(R.string.regist_prompt));
		Session.checkRegist(0, mAccName, activeCode, handler);
	}

	//비밀번호를 잊어버린
	public void forgetPwd(PlatformResultHandler handler)
	{
		showProgressDialog(getString(R.string.find_prompt));
		Session.forgetPassword(0, mAccName, handler);
	}

	//비밀번호 찾기 확인
	public void checkFrogetPwd(String activeCode, PlatformResultHandler handler)
	{
		showProgressDialog(getString(R.string.find_prompt));
		// Sends the stored mAccPwd together with the code, so the password must be set before this
		// call.
		Session.checkForgetPassword(0, mAccName, mAccPwd, activeCode, handler);
	}

	//로그인
	public void login(PlatformResultHandler handler)
	{
		showProgressDialog(getString(R.string.login_prompt));
		String pushId = app.getPushToken();
		Log.d("Test", "pushID = "+pushId);
		Session.login(0, mAccName, mAccPwd, AppType.ANDROID_HD, pushId,"", handler);
	}
	
	/**
	 * Makes this activity the handler, so onSuccess below performs the post-login steps.
	 */
	public void login() {
		login(this);
	}
	
    //보기
	public void toMainPage()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish removes the sign-in screen, so pressing back in MainActivity does not return
		// here.
		finish();
	}

	public void hideInputMethod()
	{
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int resultCode) {
		dismissProgressDialog();
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(resultCode));
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException e) {
		dismissProgressDialog();
		HttpExceptionHandler httpExceptionHandler = new HttpExceptionHandler(context);
		httpExceptionHandler.handler(e);
	}

	@Override
	public void onSuccess(PlatformResult result) {
		dismissProgressDialog();
		PlatformCmd cmd = result.getRequestCommand();
		// Only login results trigger follow-up work; any other command routed here just closes the
		// dialog.
		if(PlatformCmd.login.equals(cmd))
		{
			// Saves history and credentials, marks the app as logged in, clears the get-user-info
			// flag and requests configuration info before leaving.
			saveHistory();
			app.setLoginStatus("com.velravik.video.pad.AUTHOR");
			GlobalPrefs.getPreferences(this).putGetUserInfo(false);
			ConfigManager.requestQueryInfo();  //초기화 정보를 놓음
			toMainPage();
		}
	}
	
	private void saveHistory()
	{   
		//계정 기록: 쉼표(,)로 구분
		String longhistory =  GlobalPrefs.getPreferences(this).getHistoryAccountName();
        // History is a comma list ending in a comma, e.g. "bob,alice,". Prefixing a comma makes
        // the check match whole names only. For "al", it searches for ",al," in ",bob,alice," and
        // finds nothing, so "al," is inserted at the front, giving "al,bob,alice,".
        if (!("," + longhistory).contains("," + mAccName + ","))
        {
            StringBuilder builder = new StringBuilder(longhistory);
            builder.insert(0, mAccName + ",");
            GlobalPrefs.getPreferences(this).putHistoryAccountName(builder.toString());
        }

        // Written on every login, even when the name was already in the history.
        GlobalPrefs.getPreferences(this).putLastLoginAccountName(mAccName);
        GlobalPrefs.getPreferences(this).putCurrentAccName(mAccName);
        
        GlobalPrefs.getPreferences(this).putCurrentAccPwd(mAccPwd);
	}
}
