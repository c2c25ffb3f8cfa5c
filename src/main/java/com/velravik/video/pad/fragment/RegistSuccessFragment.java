/*
 * Shows the screen that confirms a registration and hands its buttons back to the host
 * `IdentifyActivity`. `onAttach` keeps the host, `onCreateView` inflates the layout and wires the
 * three buttons, and `onActivityCreated` then picks the prompt text from the host's `mUserType`.
 * Login calls the host's `login()`, while back and close both call `detachCurrentFragment(3)`.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.sdk.platform.constant.UserType;

public class RegistSuccessFragment  extends BaseFragment implements View.OnClickListener {
	
	private TextView mPromptTV;
	private Button mLoginBtn;
	private ImageView mBackIV,mCloseIV;
	private IdentifyActivity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with a `ClassCastException` unless the host is an `IdentifyActivity`; the
		// other methods read its `mUserType` and call its methods.
		mActivity = (IdentifyActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.regist_success_page, null);
		mPromptTV = (TextView)view.findViewById(R.id.prompt_content);
		mLoginBtn = (Button)view.findViewById(R.id.btn_login);
		mBackIV = (ImageView)view.findViewById(R.id.btn_back);
		mCloseIV = (ImageView)view.findViewById(R.id.btn_close);
		
		mLoginBtn.setOnClickListener(this);
		mBackIV.setOnClickListener(this);
		mCloseIV.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the email type selects the email prompt; any other value, null included, falls
		// through to the phone prompt.
		if(UserType.EMAIL.equals(mActivity.mUserType)){
			mPromptTV.setText(R.string.prompt_regist_email_success);
		}else{
			mPromptTV.setText(R.string.prompt_regist_phone_success);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			mActivity.login();
			break;
		case R.id.btn_back:
			// Back and close run the same call with the same argument.
			mActivity.detachCurrentFragment(3);
			break;
		case R.id.btn_close:
			mActivity.detachCurrentFragment(3);
			break;
		default:
			break;
		}
	}
}
