/*
 * Collects a device ID and a display name, checks that both are non-empty, and registers the
 * device with the platform session while a ProgressDialog is shown. How the request runs depends
 * on the start mode read from the launch intent. START_BY_OTHER and START_BY_STEP_COMPLETE add the
 * device at once. START_BY_INPUT first asks for the device's add state, then adds it, warns that
 * it is already bound, or hands off to DeviceAddTypeActivity. Both requests report back to this
 * activity's own PlatformResultHandler methods, told apart by request ID. A successful add, or a
 * RESULT_OK for request code 1, ends this activity with RESULT_OK.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.StringUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;

/**
 * 添加设备第一步
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener, PlatformResultHandler {
	/** 设备添加状态列表请求ID */
	private static final int REQUEST_ID_DEVICE_ADD_STATE_LIST = 0;
	/** 添加设备请求ID */
	private static final int REQUEST_ID_REQUEST_ADD_DEVICE = 1;
	/**
	 * Intent key for the start mode; the device ID travels under its own literal key, which
	 * onCreate reads back with the same string.
	 */
	private static final String EXTRA_DEV_ADD_START_MODE = "com.velravik.video.pad.DEVICE_ADD_START_MODE";
	/**
	 * START_BY_INPUT checks the device's add state before adding; START_BY_OTHER and
	 * START_BY_STEP_COMPLETE add directly.
	 */
	public static final int START_BY_INPUT = 0;
	public static final int START_BY_OTHER = 1;
	public static final int START_BY_STEP_COMPLETE = 2;

	private ImageButton mBackBtn;
	private Button mAddDeviceBtn;
	private TextView mTitleTv;
	private ProgressDialog mDialogPb;
	private EditText mDeviceIdEt;
	private EditText mDeviceLikeNameEt;
	/**
	 * ID from the launch intent, used only to prefill the ID field; onClickAddDevice reads the
	 * field again, so any edit by the user is what gets sent.
	 */
	private String id;
	/**
	 * Masked owner account used in the bound-by-another-account alert; a reply with an empty owner
	 * name leaves the earlier value in place.
	 */
	private String mOwnerAccName;
	private RelativeLayout mProgressStepRelayout;
	private LinearLayout mProgressStepLinearLayout;
	private int mStartMode;
	

	/**
	 * Opens this screen with request code 1 and a slide-in animation; the caller gets RESULT_OK
	 * once a device has been added.
	 */
	public static void startActivityForResult(Activity fromActivity, String deviceId, int startMode) {
		Intent intent = new Intent();
		intent.setClass(fromActivity, DeviceAddActivity.class);
		intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
		intent.putExtra(EXTRA_DEV_ADD_START_MODE, startMode);
		fromActivity.startActivityForResult(intent, 1);
		fromActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);

		mAddDeviceBtn = (Button) findViewById(R.id.btn_add);
		mDeviceLikeNameEt = (EditText) findViewById(R.id.et_add_device_name);
		mDeviceIdEt = (EditText) findViewById(R.id.et_add_device_id);
		mTitleTv = (TextView) findViewById(R.id.title_function);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mProgressStepRelayout = (RelativeLayout) findViewById(R.id.dev_add_progress_layout);
		mProgressStepLinearLayout = (LinearLayout) findViewById(R.id.dev_add_progress_text_layout);

		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(ColorString.getString(Color.WHITE, getString( R.string.add_device)));
		mBackBtn.setVisibility(View.VISIBLE);

		mBackBtn.setOnClickListener(this);
		Intent inIntent = getIntent();
		id = inIntent.getStringExtra("com.velravik.video.pad.DEVICE_ID");
		if (id != null) {
			mDeviceIdEt.setText(id);
		}
		// A missing mode defaults to START_BY_OTHER, so a plain launch adds without the state
		// check and hides the step bar; any mode other than 0 or 1 shows it.
		mStartMode = inIntent.getIntExtra(EXTRA_DEV_ADD_START_MODE, START_BY_OTHER);
		if (mStartMode == START_BY_INPUT || mStartMode == START_BY_OTHER) {
			setProgressStepVisibility(false);
		} else {
			setProgressStepVisibility(true);
		}
		mAddDeviceBtn.setOnClickListener(this);
	}

	/**
	 * 设置步骤提示栏可见
	 */
	private void setProgressStepVisibility(boolean isVisibility) {
		if (isVisibility) {
			mProgressStepLinearLayout.setVisibility(View.VISIBLE);
			mProgressStepRelayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the bar's space in the layout, so the form keeps
			// the same position in every mode.
			mProgressStepLinearLayout.setVisibility(View.INVISIBLE);
			mProgressStepRelayout.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			

			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		// The back key still reaches super after finish(), so the default back handling also runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
				

				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			onClickAddDevice();
			break;
		case R.id.btn_back_to_home:
			finish();
			

			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			break;

		default:
			break;
		}
	}

	private void onClickAddDevice() {
		// Both values are trimmed, so whitespace-only input counts as empty; the ID is checked
		// first, so at most one hint toast appears.
		String id = mDeviceIdEt.getText().toString().trim();
		String name = mDeviceLikeNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(id)) {
			ToastUtil.showToast(R.string.add_device_id_hint);
		} else if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(R.string.add_device_name_hint);
		} else {
			// A new non-cancelable dialog is built for each attempt and stays up until a request
			// callback dismisses it.
			mDialogPb = new ProgressDialog(this);
			mDialogPb.setCancelable(false);
			mDialogPb.setIndeterminate(true);
			mDialogPb.setInverseBackgroundForced(false);
			mDialogPb.setMessage(getString(R.string.add_device_adding));
			mDialogPb.show();

			// Example: mode START_BY_INPUT with ID "A1" sends the one-element list ["A1"] to the
			// state query, while the other two modes call addDevice with "A1" and the name right
			// away.
			if (mStartMode == START_BY_STEP_COMPLETE || mStartMode == START_BY_OTHER) {
				Velravik.getSession().addDevice(REQUEST_ID_REQUEST_ADD_DEVICE, id, name, this);
			} else if (mStartMode == START_BY_INPUT) {
				ArrayList<String> idList = new ArrayList<String>();
				idList.add(id);
				Velravik.getSession().getDeviceAddState(REQUEST_ID_DEVICE_ADD_STATE_LIST,
						idList, 1, 65535, this);
			}
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		// Shared by both requests; the platform error code is mapped to a readable message.
		mDialogPb.dismiss();
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		mDialogPb.dismiss();
		ToastUtil.showToast(exception.getMessage());
	}

	@Override
	public void onSuccess(PlatformResult result) {
		// The request ID tells the state query apart from the add request, since both use this
		// activity as handler.
		if (result.getRequestId() == REQUEST_ID_DEVICE_ADD_STATE_LIST) {
			ArrayList<DeviceAddState> deviceAddStateList = (ArrayList<DeviceAddState>) ((GetDeviceAddStateResult) result)
					.getDeviceState();
			// An empty or missing state list only closes the dialog, with no message.
			if (deviceAddStateList == null || deviceAddStateList.isEmpty()) {
				mDialogPb.dismiss();
				return;
			}
			DeviceAddState deviceAddStateResult = deviceAddStateList.get(0);

			// Only the first entry is read, and only if it belongs to the ID now in the field,
			// trimmed the same way as when the query was sent.
			if (mDeviceIdEt.getText().toString().trim().equals(deviceAddStateResult.getDeviceId())) {
				AddType addType = deviceAddStateResult.getAddType();
				OnlineType onlineType = deviceAddStateResult.getOnlineType();
				String ownerName = deviceAddStateResult.getOwnerName();
				if (!TextUtils.isEmpty(ownerName)) {
					// 隐藏属主账号的中间部分
					mOwnerAccName = StringUtil.getThumbAccName(ownerName);
				}

				// Online and unbound chains straight into addDevice with the current field values,
				// so the dialog stays up and the add reply arrives in this same method.
				if (onlineType == OnlineType.ONLINE && addType == AddType.NO_ADDED) {
					Velravik.getSession().addDevice(REQUEST_ID_REQUEST_ADD_DEVICE,
							mDeviceIdEt.getText().toString().trim(), mDeviceLikeNameEt.getText().toString().trim(), this);
				} else if (addType == AddType.ADDED_BY_ME) {
					mDialogPb.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.alert);
					builder.setMessage(R.string.add_device_toast_my_device);
					builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else if (addType == AddType.ADDED_BY_OTHER) {
					mDialogPb.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.alert);
					// The message is filled with the masked owner name taken from this reply or
					// kept from an earlier one.
					builder.setMessage(getString(R.string.add_device_toast_other_device, mOwnerAccName));
					builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else if (onlineType != OnlineType.ONLINE && addType == AddType.NO_ADDED) {
					mDialogPb.dismiss();
					// Offline and unbound goes to the add-type screen as an IPC device; that
					// screen is launched from here, so its result returns through
					// onActivityResult.
					DeviceAddTypeActivity.startActivityForResult(this, mDeviceIdEt.getText().toString().trim(), DeviceType.IPC,
							DeviceAddTypeActivity.ADD_DEVICE);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}

		} else if (result.getRequestId() == REQUEST_ID_REQUEST_ADD_DEVICE) {
			// Add succeeded: the cached previous Wi-Fi ID and connect type are cleared before
			// RESULT_OK is returned.
			mDialogPb.dismiss();
			ToastUtil.showToast(R.string.add_device_ok);
			app.removeCache("cache_prev_wifi_id");
			app.removeCache("cache_prev_connect_type");
			setResult(RESULT_OK);
			finish();
		}
	}
}
