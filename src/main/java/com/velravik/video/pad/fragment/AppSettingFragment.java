/*
 * Builds the app settings screen. It shows the installed version, hides the feedback and update
 * rows for local logins, and always hides the language row. Row clicks show a toast, start an
 * update query, or open AboutVelravikFragment in the host ManagerActivity. A language radio change
 * stores an id in the "language_info" preferences, finishes all activities and starts MainActivity
 * again. mListenerEnable lets setRadioBtnState check a button without triggering that restart.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.manager.ConfigManager;
import com.velravik.video.pad.utils.AccountUtil;

public class AppSettingFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ManagerActivity mActivity;
	private TextView mAppVersionTV;
	private RelativeLayout mLanguageRL, mFeedbackRL, mAppUpdateRL, mAboutUsRL;
	private RadioGroup mLanguageGroup;
	private RadioButton mLanguageChBtn, mLanguageEnBtn;
	private ImageView mAppUpdateIV;
	/**
	 * One-shot switch: when false, the next onCheckedChanged only resets it to true and returns.
	 */
	private boolean mListenerEnable = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ManagerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.app_setting_page, null);

		mLanguageRL = (RelativeLayout) view.findViewById(R.id.language_set_item);
		mFeedbackRL = (RelativeLayout) view.findViewById(R.id.feedback_set_item);
		mAppUpdateRL = (RelativeLayout) view.findViewById(R.id.app_update_set_item);
		mAboutUsRL = (RelativeLayout) view.findViewById(R.id.about_velravik_set_item);

		mLanguageGroup = (RadioGroup) view.findViewById(R.id.language_group);
		mLanguageChBtn = (RadioButton) view.findViewById(R.id.btn_language_china);
		mLanguageEnBtn = (RadioButton) view.findViewById(R.id.btn_language_english);

		mAppUpdateIV = (ImageView) view.findViewById(R.id.app_update_prompt);
		mAppVersionTV = (TextView) view.findViewById(R.id.app_update_version);

		mFeedbackRL.setOnClickListener(this);
		mAppUpdateRL.setOnClickListener(this);
		mAboutUsRL.setOnClickListener(this);
		mLanguageGroup.setOnCheckedChangeListener(this);

		initView();
		return view;
	}

	private void initView() {
		// 本地账号
		if (AccountUtil.isLocalLogin()) {
			mFeedbackRL.setVisibility(View.GONE);
			mAppUpdateRL.setVisibility(View.GONE);
		}
		
		// 屏蔽多语言切换
		mLanguageRL.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here rather than in initView; the version view already exists from onCreateView.
		setAppVersion();
	}

	private void setAppVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0x00000010);
			String vername = info.versionName;
			// Prefixes the version name with "v ", so "1.2" is shown as "v 1.2".
			mAppVersionTV.setText("v " +vername);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text keeps its layout default.
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void setRadioBtnState(boolean isChina) {
		mListenerEnable = false;
		if (isChina) {
			mLanguageChBtn.setChecked(true);
		} else {
			mLanguageEnBtn.setChecked(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_set_item:
			ToastUtil.showToast(R.string.develop);
			break;
		case R.id.app_update_set_item:
			ConfigManager.requestQueryInfo();
			break;
		case R.id.about_velravik_set_item:
			 mActivity.showFragment(new AboutVelravikFragment());
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if (!mListenerEnable) {
			mListenerEnable = true;
			return;
		}

		SharedPreferences languagePre = mActivity.getSharedPreferences("language_info", Context.MODE_PRIVATE);
		// Chinese maps to 0 and English to 1; an unmatched id falls to the default branch and
		// keeps 0.
		int languageId = 0;
		switch (id) {
		case R.id.btn_language_china:
			languageId = 0;
			break;

		case R.id.btn_language_english:
			languageId = 1;
			break;

		default:
			break;
		}

		// commit writes synchronously, so the new id is saved before the activities are finished.
		languagePre.edit().putInt("language_id", languageId).commit();

		Intent intent = new Intent(mActivity, MainActivity.class);
		intent.putExtra("com.velravik.video.pad.extra.INIT_LANGUAGE", true);
		// All activities are finished first, so the new MainActivity, started with the boolean
		// extra, is the only one left.
		app.finishAllActivity();
		mActivity.startActivity(intent);
	}
}
