/*
 * Shows the current account's nickname and portrait from stored preferences and hosts the account
 * child screens in one container. onCreateView binds the views, commits an AccountDetailFragment
 * into the container, then fills the nickname and portrait, also sending a user-info request when
 * preferences say it has not been fetched yet. Tapping the portrait pushes AccountPhotoFragment
 * through showAccountChildFragment. Tapping the nickname opens an edit dialog whose alias request
 * has its own handler. The fragment itself handles the user-info reply, and a shared spinner
 * dialog stays up while a request is pending; each callback dismisses it.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.UserInfo;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class AccountManagerFragment extends BaseFragment implements View.OnClickListener, PlatformResultHandler {

	/**
	 * Kept from onAttach; showAccountChildFragment casts it to ManagerActivity, so the host must
	 * be that activity when that method runs.
	 */
	private Activity mActivity;
	private TextView mNickNameTv;
	/**
	 * Public and also returned by getPhotoView, so code outside this class can reach the portrait
	 * view.
	 */
	public ImageView mUserPhotoImg;
	private FragmentManager mFragmentManager;
	/**
	 * Holds the most recent transaction; show and replace each begin a fresh one, because a
	 * committed transaction cannot be committed again.
	 */
	private FragmentTransaction mFragmentTransaction;
	/**
	 * Built from the current account name when the view is created.
	 */
	private String mPhotoPath;
	private ProgressDialog mProgressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_manager, null);

		mNickNameTv = (TextView) view.findViewById(R.id.account_nick_name_tv);
		mUserPhotoImg = (ImageView) view.findViewById(R.id.account_photo_img);
		mUserPhotoImg.setOnClickListener(this);
		mNickNameTv.setOnClickListener(this);
		setUserPhotoViewClickable(true);
		mPhotoPath = FileUtils.getUserHeadPortraitPath(GlobalPrefs.getPreferences(context).getCurrentAccName());

		mFragmentManager = getFragmentManager();
		// The transaction begun here is the one initManagerFragment commits, so it must exist
		// before that call.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		initManagerFragment();
		// Runs after the views are bound, because both branches write into them.
		CheckUserInfoState();
		return view;
	}

	/**
	 * Both branches show the stored nickname and portrait at once; the only difference is that an
	 * unset flag also sends the request, and onSuccess later overwrites the nickname with the
	 * fetched alias.
	 */
	public void CheckUserInfoState() {
		if (!GlobalPrefs.getPreferences(context).getGetUserInfo()) {// 判断是否拉过用户信息
			requestUserInfo();// 拉取用户信息
			fillUserNickName();// 这里先显示，login时拉取过的用户信息
			fillUserPhoto();
		} else {
			fillUserNickName();// 这里先显示，login时拉取过的用户信息
			fillUserPhoto();
		}
	}

	public void setUserPhotoViewClickable(boolean canClickable) {
		mUserPhotoImg.setClickable(canClickable);
	}

	private void fillUserNickName() {
		mNickNameTv.setText(GlobalPrefs.getPreferences(context).getCurrentAccLikeName());
	}

	private void fillUserPhoto() {
		String accName = GlobalPrefs.getPreferences(context).getCurrentAccName();
		AccountUtil.setAccPortrait(accName, mUserPhotoImg, null, true);
	}

	private void requestUserInfo() {
		// 拉取用户信息
		Session.getUserInfo(1, Velravik.getSession().getUsername(), this);
		showProgressDialog();
	}

	private void showProgressDialog() {
		// Created lazily once and reused; it is not cancelable, so the user waits until a callback
		// dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getString(R.string.wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
		}
		// Avoids a second show when the user-info request and the alias request overlap.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden, so every callback can
	 * call it unconditionally.
	 */
	private void dismissProgressDialog() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void initManagerFragment() {
		Fragment accountInfoFragment = new AccountDetailFragment();
		// 栈管理
		app.pushFragment(accountInfoFragment);
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.replace(R.id.account_fragment_container, accountInfoFragment);
		mFragmentTransaction.addToBackStack(null);
		// commitAllowingStateLoss lets the commit run even after the activity saved its state, at
		// the cost of the change being lost if that state is restored.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Unlike replaceAccountChildFragment, this also clears the host's setCanDestory flag and
	 * pushes the fragment onto the app stack before replacing.
	 */
	public void showAccountChildFragment(Fragment fragment) {
		((ManagerActivity) mActivity).setCanDestory(false);
		// 栈管理
		app.pushFragment(fragment);
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.replace(R.id.account_fragment_container, fragment);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Swaps the container's content and adds a back-stack entry, but leaves the app stack and the
	 * activity flag untouched.
	 */
	public void replaceAccountChildFragment(Fragment fragment) {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.replace(R.id.account_fragment_container, fragment);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_photo_img:
			Fragment fragment = new AccountPhotoFragment();
			showAccountChildFragment(fragment);
			break;

		case R.id.account_nick_name_tv:
			showEditNickNameDialog();
			break;
		}

	}

	private void showEditNickNameDialog() {

		AlertDialog.Builder editDialogBuilder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_nick_name, null);
		final EditText nickNameEditTv = (EditText) view.findViewById(R.id.nick_name_edit);
		editDialogBuilder.setView(view);
		editDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				final String newNickName = nickNameEditTv.getText().toString();
				// Empty input only shows the hint toast and sends no request.
				if (TextUtils.isEmpty(newNickName)) {
					ToastUtil.showToast(R.string.account_edit_nick_name_hint);
				} else {
					showProgressDialog();

					// This request uses its own anonymous handler, so the fragment's onSuccess
					// with its id-1 cast is never reached for alias changes.
					Velravik.getSession().setAccountAlias(1, newNickName,new PlatformResultHandler() {

								@Override
								public void onCommandExecFailure(PlatformResult result, int errorCode) {
									dismissProgressDialog();
									ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
									dialog.dismiss();
								}

								@Override
								public void onOtherFailure(PlatformResult result, HttpException exception) {
									dismissProgressDialog();
									new HttpExceptionHandler(context).handler(exception);
									dialog.dismiss();
								}

								@Override
								public void onSuccess( PlatformResult result) {
									dismissProgressDialog();
									// The entered text, not a value from the server, becomes the
									// displayed and stored nickname.
									mNickNameTv.setText(newNickName);
									GlobalPrefs.getPreferences(context).putCurrentAccLikeName(newNickName);
									dialog.dismiss();
								}
					});
				}
			}
		});
		editDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		AlertDialog editDialog = editDialogBuilder.create();
		editDialog.show();
	}

	@Override
	public void onCommandExecFailure( PlatformResult result, int errorCode) {
		dismissProgressDialog();
	}

	@Override
	public void onOtherFailure( PlatformResult result, HttpException exception) {
		dismissProgressDialog();
	}

	@Override
	public void onSuccess( PlatformResult result) {
		dismissProgressDialog();
		// Only id 1 results are treated as user info; the cast assumes every id-1 result routed
		// here is a GetUserInfoResult.
		if (result.getRequestId() == 1) {
			UserInfo userInfo = ((GetUserInfoResult) result).getUserInfo();
			GlobalPrefs.getPreferences(context).putCurrentAccLikeName(userInfo.getAlias());
			GlobalPrefs.getPreferences(context).putCurrentAccPhotoUrl(userInfo.getPhotoUrl());
			// Setting the flag makes later CheckUserInfoState calls skip the request. The stored
			// photo URL is not applied to the portrait view here.
			GlobalPrefs.getPreferences(context).putGetUserInfo(true);
			mNickNameTv.setText(userInfo.getAlias());
		}
	}

	public ImageView getPhotoView() {
		return mUserPhotoImg;
	}
}
