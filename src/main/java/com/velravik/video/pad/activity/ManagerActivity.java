/*
 * Hosts a tabbed screen where tabs for personal, device manager, messages, images, videos,
 * settings and consume records each swap a root fragment into tab_content_container. Which tabs
 * are visible and which opens first depend on AccountUtil: local login starts on images, author
 * login starts on personal, and without author login four tabs are hidden. Tab clicks call
 * showFragment(int), which resets the app-level fragment history and pushes the tab's root, while
 * deeper screens enter through showFragment(Fragment), which pushes and clears mCanDestory. Back
 * presses then walk the history through toPreviousFragment until the tab's root type returns and
 * mCanDestory is set again, after which back finishes the activity.
 */
package com.velravik.video.pad.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.fragment.AccountDetailFragment;
import com.velravik.video.pad.fragment.AccountManagerFragment;
import com.velravik.video.pad.fragment.AppSettingFragment;
import com.velravik.video.pad.fragment.ConsumeRecordFragment;
import com.velravik.video.pad.fragment.DeviceManagerFragment;
import com.velravik.video.pad.fragment.LocalImageFragment;
import com.velravik.video.pad.fragment.LocalVideoFragment;
import com.velravik.video.pad.fragment.message.MessageFragment;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.RecordFile;

import java.io.File;
import java.util.List;

public class ManagerActivity extends BaseActivity implements View.OnClickListener
{



	/**
	 * Starts at the personal tab value 0, so the author-login path in initMainTabView needs no
	 * explicit assignment; onClick compares against it to ignore taps on the already active tab.
	 */
	private int mCurrentTab = TAB_PERSONAL_FRAGMENT;
	/**
	 * The values 0 to 6 are distinct and serve only as switch keys in showFragment(int), onClick
	 * and toPreviousFragment.
	 */
	private static final int TAB_PERSONAL_FRAGMENT = 0;
	private static final int TAB_VIDEO_FRAGMENT = 4;
	private static final int TAB_IMAGE_FRAGMENT = 3;
	private static final int TAB_MESSAGE_FRAGMENT = 2;
	private static final int TAB_DEV_MANAGER_FRAGMENT = 1;
	private static final int TAB_SETTING_FRAGMENT = 5;
	private static final int TAB_CONSUME_RECORD_FRAGMENT = 6;

	public static final int TAB_FRAGMENT_MESSAGE = 2;

	private ImageView mTitleIV;
	private ImageButton mHomeBtn;

	// whether back press finishes the activity instead of returning to the previous fragment
	public boolean mCanDestory = true;
	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;
	private ProgressDialog mDialog;
	private TextView mTitleTV;
	/**
	 * Set only when the personal tab's root is built in showFragment(int); toPreviousFragment
	 * routes back navigation on that tab through it.
	 */
	private AccountManagerFragment mAccountMangerFragment;
	public List<RecordFile> mDevImgFileList;

	public File mDevImageDir;

	public MessageFragment mMessageFragment;

	public static final int REQUEST_READ_IMAGE = 1;
	public static final int REQUEST_READ_MESSAGE = 1;
	private int mPrevTab;
	public boolean mLoginAuthor = true;


	private LinearLayout mTabContentContainer;
	private LinearLayout mTabLayout;
	private LinearLayout mPersonTabL;
	private LinearLayout mMessageTabL;
	private LinearLayout mImageTabL;
	private LinearLayout mVideoTabL;
	private ImageView mPersonTabIV;
	private ImageView mDevManagerTabIV;
	private ImageView mMessageTabIV;
	private ImageView mImageTabIV;
	private ImageView mVideoTabIV;
	private TextView mPersonTabTV;
	private TextView mMessageTabTV;
	private TextView mImageTabTV;
	private TextView mVideoTabTV;

	/**
	 * Layout, icon and title of the currently highlighted tab, kept so updateTabView can deselect
	 * all three before selecting the next set.
	 */
	private View mPreTabL;
	private View mPreTabIV;
	private View mPreTabTV;
	private ImageView mSettingTabIV;
	private ImageView mConsumeRecordTabIV;
	private TextView mSettingTabTV;
	private TextView mDevManagerTabTV;
	private TextView mConsumeRecordTabTV;
	private LinearLayout mSettingTabL;
	private LinearLayout mDevManagerTabL;
	private LinearLayout mConsumeRecordTabL;

	private long mPreTime;
	private final long LIMIT = 10*1000;

	private static final String KEY_ICON = "icon";
	private static final String KEY_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manager);

		mFragmentManager = getFragmentManager();

		findViewById(R.id.title_velravik).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_add_device).setVisibility(View.GONE);
		findViewById(R.id.btn_add_device).setOnClickListener(this);
		mHomeBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mHomeBtn.setVisibility(View.VISIBLE);
		mTitleIV = (ImageView) findViewById(R.id.title_velravik);
		mTitleIV.setVisibility(View.VISIBLE);

		mTitleTV = (TextView) findViewById(R.id.title_function);

		mTabContentContainer = (LinearLayout) findViewById(R.id.tab_content_container);
		mHomeBtn.setOnClickListener(this);

		initMainTabView();

	}

	/**
	 * Binds every tab's layout, icon and title, sends their clicks to onClick, then picks the
	 * first tab from the login mode.
	 */
	private void initMainTabView()
	{
		mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		mPersonTabL = (LinearLayout) findViewById(R.id.person_tab);
		mDevManagerTabL = (LinearLayout) findViewById(R.id.device_manager_tab);
		mMessageTabL = (LinearLayout) findViewById(R.id.message_tab);
		mImageTabL = (LinearLayout) findViewById(R.id.image_tab);
		mVideoTabL = (LinearLayout) findViewById(R.id.video_tab);
		mSettingTabL = (LinearLayout) findViewById(R.id.setting_tab);
		mConsumeRecordTabL = (LinearLayout) findViewById(R.id.consume_record_tab);

		mPersonTabIV = (ImageView) findViewById(R.id.person_tab_icon);
		mDevManagerTabIV = (ImageView) findViewById(R.id.device_manager_tab_icon);
		mMessageTabIV = (ImageView) findViewById(R.id.message_tab_icon);
		mImageTabIV = (ImageView) findViewById(R.id.image_tab_icon);
		mVideoTabIV = (ImageView) findViewById(R.id.video_tab_icon);
		mSettingTabIV = (ImageView) findViewById(R.id.setting_tab_icon);
		mConsumeRecordTabIV = (ImageView) findViewById(R.id.consume_record_tab_icon);

		mPersonTabTV = (TextView) findViewById(R.id.person_tab_title);
		mDevManagerTabTV = (TextView) findViewById(R.id.device_manager_tab_title);
		mMessageTabTV = (TextView) findViewById(R.id.message_tab_title);
		mImageTabTV = (TextView) findViewById(R.id.image_tab_title);
		mVideoTabTV = (TextView) findViewById(R.id.video_tab_title);
		mSettingTabTV = (TextView) findViewById(R.id.setting_tab_title);
		mConsumeRecordTabTV = (TextView) findViewById(R.id.consume_record_tab_title);

		// Without author login the personal, device-manager, message and consume-record tabs are
		// hidden, leaving images, videos and settings.
		if (!AccountUtil.isAuthorLogin()) {
			mPersonTabL.setVisibility(View.GONE);
			mDevManagerTabL.setVisibility(View.GONE);
			mMessageTabL.setVisibility(View.GONE);
			mConsumeRecordTabL.setVisibility(View.GONE);

		}

		mPersonTabL.setOnClickListener(this);
		mDevManagerTabL.setOnClickListener(this);
		mMessageTabL.setOnClickListener(this);
		mImageTabL.setOnClickListener(this);
		mVideoTabL.setOnClickListener(this);
		mSettingTabL.setOnClickListener(this);
		mConsumeRecordTabL.setOnClickListener(this);

		// Called before either branch below; showFragment(int) also calls it itself before
		// building a tab.
		app.initFragmentStack();


		// Local login is checked first, so it wins if both checks hold. Selection is set by hand
		// here because updateTabView is driven by clicks; if neither check holds, no tab is
		// highlighted and no fragment is shown.
		if (AccountUtil.isLocalLogin()) {

			mImageTabL.setSelected(true);
			mImageTabIV.setSelected(true);
			mImageTabTV.setSelected(true);
			mPreTabL = mImageTabL;
			mPreTabIV = mImageTabIV;
			mPreTabTV = mImageTabTV;

			// Must be set so a later tap on the image tab is ignored and back navigation uses the
			// image branch of toPreviousFragment.
			mCurrentTab = TAB_IMAGE_FRAGMENT;
			showFragment(TAB_IMAGE_FRAGMENT);

		} else if (AccountUtil.isAuthorLogin()) {

			mPersonTabL.setSelected(true);
			mPersonTabIV.setSelected(true);
			mPersonTabTV.setSelected(true);
			mPreTabL = mPersonTabL;
			mPreTabIV = mPersonTabIV;
			mPreTabTV = mPersonTabTV;
			showFragment(TAB_PERSONAL_FRAGMENT);

		}

	}

	/**
	 * mCanDestory is true while a tab root is shown; after showFragment(Fragment) it is false and
	 * back steps through the fragment history instead of closing.
	 */
	@Override
	public void onBackPressed()
	{
		if (mCanDestory)
		{
			finish();
		}
		else
		{
			toPreviousFragment();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the app-wide fragment history so entries pushed by this activity do not remain
		// after it is gone.
		App.getInstance_2().clearFragmentStack();
	}

	/**
	 * 显示原生ProgressDialog
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg)
	{
		// The dialog is created once and reused; the message is set again on every call, so a
		// second call while it is showing only updates the text. It is not cancelable, so
		// dismissProgressDialog is the way to close it.
		if (mDialog == null)
		{
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(msg);
			mDialog.setCancelable(false);
			mDialog.setIndeterminate(true);
		}
		mDialog.setMessage(msg);
		if (!mDialog.isShowing())
		{
			mDialog.show();
		}
	}

	/**
	 * 取消原生ProgressDialog
	 * 
	 */
	public void dismissProgressDialog()
	{
		// Does nothing if no dialog was ever created or it is already hidden.
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}

	/**
	 * Show previous fragment. Retrieve history fragment from the app's
	 * fragment stack and pop it.
	 */
	private void toPreviousFragment()
	{
		// A null result means no history is left, so the activity finishes instead.
		Fragment fragment = app.getPrevFragment(true);
		if (fragment != null)
		{
			mFragmentTransaction = mFragmentManager.beginTransaction();

			// In each handled tab, reaching that tab's root fragment type sets mCanDestory back to
			// true, so the next back press finishes the activity rather than popping again.
			switch (mCurrentTab)
			{
				case TAB_IMAGE_FRAGMENT:
					if(fragment instanceof LocalImageFragment){
						mCanDestory = true;
					}
					mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					mFragmentTransaction.replace(R.id.tab_content_container,fragment);
					mFragmentTransaction.commitAllowingStateLoss();
					break;
				case TAB_VIDEO_FRAGMENT:
					if(fragment instanceof LocalVideoFragment){
						mCanDestory = true;
					}
					mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					mFragmentTransaction.replace(R.id.tab_content_container,fragment);
					mFragmentTransaction.commitAllowingStateLoss();
					break;
				// The personal tab swaps the child inside mAccountMangerFragment rather than
				// replacing the container, then refreshes its user-info state and re-enables the
				// user photo click.
				case TAB_PERSONAL_FRAGMENT:
					if(fragment instanceof AccountDetailFragment){
						mCanDestory = true;
					}
					mAccountMangerFragment.replaceAccountChildFragment(fragment);
					mAccountMangerFragment.CheckUserInfoState();
					mAccountMangerFragment.setUserPhotoViewClickable(true);
					break;
				case TAB_SETTING_FRAGMENT:
					if(fragment instanceof AppSettingFragment){
						mCanDestory = true;
					}
					mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					mFragmentTransaction.replace(R.id.tab_content_container,fragment);
					mFragmentTransaction.commitAllowingStateLoss();
					break;
				// Message and device-manager tabs, and the consume-record tab which has no case,
				// leave the shown fragment unchanged.
				case TAB_MESSAGE_FRAGMENT:
				case TAB_DEV_MANAGER_FRAGMENT:
					break;
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Each tab case runs only when that tab is not already current, and sets mCurrentTab before
	 * showFragment(int) so later back navigation reads the new tab. The home button finishes the
	 * activity directly.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.person_tab:
				if (mCurrentTab != TAB_PERSONAL_FRAGMENT)
				{
					mCurrentTab = TAB_PERSONAL_FRAGMENT;
					updateTabView(v);
					showFragment(TAB_PERSONAL_FRAGMENT);
				}
				break;
			case R.id.device_manager_tab:
				if (mCurrentTab != TAB_DEV_MANAGER_FRAGMENT)
				{
					mCurrentTab = TAB_DEV_MANAGER_FRAGMENT;
					updateTabView(v);
					showFragment(TAB_DEV_MANAGER_FRAGMENT);
				}
				break;
			case R.id.consume_record_tab:
				if (mCurrentTab != TAB_CONSUME_RECORD_FRAGMENT)
				{
					mCurrentTab = TAB_CONSUME_RECORD_FRAGMENT;
					updateTabView(v);
					showFragment(TAB_CONSUME_RECORD_FRAGMENT);
				}
				break;
			case R.id.message_tab:
				if (mCurrentTab != TAB_MESSAGE_FRAGMENT)
				{
					mCurrentTab = TAB_MESSAGE_FRAGMENT;
					updateTabView(v);
					showFragment(TAB_MESSAGE_FRAGMENT);
				}
				break;
			case R.id.image_tab:
				if (mCurrentTab != TAB_IMAGE_FRAGMENT)
				{
					mCurrentTab = TAB_IMAGE_FRAGMENT;
					updateTabView(v);
					showFragment(TAB_IMAGE_FRAGMENT);
				}
				break;
			case R.id.video_tab:
				if (mCurrentTab != TAB_VIDEO_FRAGMENT)
				{
					mCurrentTab = TAB_VIDEO_FRAGMENT;
					updateTabView(v);
					showFragment(TAB_VIDEO_FRAGMENT);
				}
				break;
			case R.id.setting_tab:
				if (mCurrentTab != TAB_SETTING_FRAGMENT)
				{
					mCurrentTab = TAB_SETTING_FRAGMENT;
					updateTabView(v);
					showFragment(TAB_SETTING_FRAGMENT);
				}
				break;
			case R.id.btn_back_to_home:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Pushes onto the history and replaces the given container, but leaves mCanDestory untouched,
	 * unlike the single-argument overload.
	 */
	public void showFragment(int resource, Fragment fragment)
	{
		app.pushFragment(fragment);

		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.replace(resource, fragment);
		mFragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Entry point for screens below a tab root: clearing mCanDestory makes back presses go through
	 * toPreviousFragment, which pops this history.
	 */
	public void showFragment( Fragment fragment)
	{
		app.pushFragment(fragment);

		mCanDestory = false;
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.replace(R.id.tab_content_container, fragment);
		mFragmentTransaction.commitAllowingStateLoss();
	}


	/**
	 * Rebuilds a tab from scratch: history reset, container emptied and mCanDestory true, then the
	 * tab's root fragment is pushed and committed. An index with no case commits nothing and
	 * leaves the container empty.
	 */
	public void showFragment(int tabIndex)
	{
		app.initFragmentStack();
		/* Create new fragment and transaction */
		Fragment newFragment = null;
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// Clears views still in the container before the new root's replace is committed.
		mTabContentContainer.removeAllViews();
		mCanDestory = true;

		switch (tabIndex)
		{
			case TAB_PERSONAL_FRAGMENT:
				mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				newFragment = new AccountManagerFragment();
				mAccountMangerFragment = (AccountManagerFragment) newFragment;
				app.pushFragment(newFragment);
				mFragmentTransaction.replace(R.id.tab_content_container, newFragment);
				// commitAllowingStateLoss lets the switch go through even after the activity state
				// was saved, at the cost of the change possibly being lost on restore.
				mFragmentTransaction.commitAllowingStateLoss();
				break;
			case TAB_DEV_MANAGER_FRAGMENT:
				mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				newFragment = new DeviceManagerFragment();
				app.pushFragment(newFragment);
				mFragmentTransaction.replace(R.id.tab_content_container, newFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				break;
			case TAB_MESSAGE_FRAGMENT:
				mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				newFragment = new MessageFragment();
				app.pushFragment(newFragment);
				mFragmentTransaction.replace(R.id.tab_content_container, newFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				break;
			case TAB_IMAGE_FRAGMENT:
				mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				newFragment = new LocalImageFragment();
				app.pushFragment(newFragment);
				mFragmentTransaction.replace(R.id.tab_content_container, newFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				break;
			case TAB_VIDEO_FRAGMENT:
				mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				newFragment = new LocalVideoFragment();
				app.pushFragment(newFragment);
				mFragmentTransaction.replace(R.id.tab_content_container, newFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				break;
			case TAB_SETTING_FRAGMENT:
				mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				newFragment = new AppSettingFragment();
				app.pushFragment(newFragment);
				mFragmentTransaction.replace(R.id.tab_content_container, newFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				break;
			case TAB_CONSUME_RECORD_FRAGMENT:
				mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				newFragment = new ConsumeRecordFragment();
				app.pushFragment(newFragment);
				mFragmentTransaction.replace(R.id.tab_content_container, newFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				break;
		}
	}

	/**
	 * Turns off the old highlighted set, then maps the clicked id to the new set and turns it on.
	 * The null check covers the first click when startup highlighted no tab; an id with no case
	 * keeps and re-selects the old set.
	 */
	private void updateTabView(View view)
	{
		if (mPreTabL != null)
		{
			mPreTabL.setSelected(false);
			mPreTabIV.setSelected(false);
			mPreTabTV.setSelected(false);
		}

		switch (view.getId())
		{
			case R.id.person_tab:
				mPreTabL = mPersonTabL;
				mPreTabIV = mPersonTabIV;
				mPreTabTV = mPersonTabTV;
				break;
			case R.id.device_manager_tab:
				mPreTabL = mDevManagerTabL;
				mPreTabIV = mDevManagerTabIV;
				mPreTabTV = mDevManagerTabTV;
				break;
			case R.id.consume_record_tab:
				mPreTabL = mConsumeRecordTabL;
				mPreTabIV = mConsumeRecordTabIV;
				mPreTabTV = mConsumeRecordTabTV;
				break;
			case R.id.message_tab:
				mPreTabL = mMessageTabL;
				mPreTabIV = mMessageTabIV;
				mPreTabTV = mMessageTabTV;
				break;
			case R.id.image_tab:
				mPreTabL = mImageTabL;
				mPreTabIV = mImageTabIV;
				mPreTabTV = mImageTabTV;
				break;
			case R.id.video_tab:
				mPreTabL = mVideoTabL;
				mPreTabIV = mVideoTabIV;
				mPreTabTV = mVideoTabTV;
				break;
			case R.id.setting_tab:
				mPreTabL = mSettingTabL;
				mPreTabIV = mSettingTabIV;
				mPreTabTV = mSettingTabTV;
				break;
		}

		mPreTabL.setSelected(true);
		mPreTabIV.setSelected(true);
		mPreTabTV.setSelected(true);
	}



	public AccountManagerFragment getAccountManagerFragment()
	{
		return mAccountMangerFragment;
	}

	/**
	 * Public setter for the flag onBackPressed reads to choose between finishing and popping
	 * history.
	 */
	public void setCanDestory(boolean canDestory)
	{
		mCanDestory = canDestory;
	}

}
