/*
 * Lists the Wi-Fi networks a device can see and lets the user send a network's password to it. On
 * start the fragment asks for the device's current Wi-Fi info; whether that succeeds or fails, it
 * then asks for the network list. A successful list reply replaces mWifiListData and refreshes
 * WifiAdapter. Tapping a row opens a password dialog whose OK button writes that network, with the
 * typed key, back to the device. Each reply dismisses the progress dialog before it is handled.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.pad.view.PullToRefreshListView;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.WifiInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetWifiInfoResult;
import com.velravik.video.sdk.device.result.GetWifiListResult;

import java.util.List;

public class DevWifiSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		DeviceResultHandler {

	private DeviceSettingActivity mActivity;

	private PullToRefreshListView mWifiListView;

	/**
	 * Filled from the info reply, but the list request is sent either way, so the page does not
	 * depend on it.
	 */
	private WifiInfo mWifiInfo;
	/**
	 * Null until the first list reply; WifiAdapter reports zero rows while it is null.
	 */
	private List<WifiInfo> mWifiListData;
	private WifiAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (DeviceSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.dev_wifi_setting_page, null);
		mWifiListView = (PullToRefreshListView) root.findViewById(R.id.wifi_list);
		mWifiListView.setCanRefresh(true);
		mWifiListView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new WifiAdapter();
		mWifiListView.setAdapter(mAdapter);
		requestGetWifiInfo();
	}

	private void requestGetWifiListInfo() {
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getWifiList(0, mActivity.mDeviceChannel, this);
	}

	private void requestGetWifiInfo() {
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getWifiInfo(0, mActivity.mDeviceChannel, this);
	}

	/**
	 * Sets the key on the list's own WifiInfo object, so the entry in mWifiListData keeps the
	 * typed password after the call.
	 */
	private void requestSetWifiInfo(String pwd, int position) {
		mActivity.showProgressDialog(getString(R.string.setting));
		WifiInfo wifi = mWifiListData.get(position);
		wifi.setAuthKey(pwd);
		mActivity.mDevice.getConnection().setWifiInfo(0, mActivity.mDeviceChannel, wifi, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is reduced by one before it indexes mWifiListData, so data row 0 is
		// expected at list position 1 of the pull-to-refresh view.
		showWifiDialog(position - 1);
	}

	private void showWifiDialog(final int position) {
		View rootView = mActivity.getLayoutInflater().inflate(R.layout.dialog_wifi_set, null);
		CheckBox mShowPwdCheckBox = (CheckBox) rootView
				.findViewById(R.id.wifi_show_password_checkbox);
		final EditText mWifiPwdEdit = (EditText) rootView.findViewById(R.id.wifi_password_edit);

		mShowPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type can move the cursor, so its position is saved here and
				// restored afterwards.
				int selection = mWifiPwdEdit.getSelectionStart();
				if (isChecked) {
					mWifiPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// Class and variation are separate flag bits, so adding them gives the same
					// value as combining them with OR.
					mWifiPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							+ InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				mWifiPwdEdit.setSelection(selection);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// position is final, so the OK listener, which runs later, writes the same network whose
		// SSID titles the dialog.
		builder.setTitle(mWifiListData.get(position).getSsid());
		builder.setView(rootView);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestSetWifiInfo(mWifiPwdEdit.getText().toString(), position);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null).create().show();
	}

	@Override
	public void onFailure(DeviceResult deviceResult, int errorType) {
		mActivity.dismissProgressDialog();
		DeviceCmd deviceCmd = deviceResult.getRequestCommand();
		// A failed info read still asks for the list; a failed list read or write shows a toast.
		if (DeviceCmd.getWifiList.equals(deviceCmd)) {
			ToastUtil.showToast(R.string.failed_prompt);
		} else if (DeviceCmd.getWifiInfo.equals(deviceCmd)) {
			requestGetWifiListInfo();
		} else if (DeviceCmd.setWifiInfo.equals(deviceCmd)) {
			ToastUtil.showToast(R.string.failed_prompt);
		}
	}

	@Override
	public void onSuccess(DeviceResult deviceResult) {
		mActivity.dismissProgressDialog();
		DeviceCmd deviceCmd = deviceResult.getRequestCommand();
		if (DeviceCmd.getWifiList.equals(deviceCmd)) {
			GetWifiListResult result = (GetWifiListResult) deviceResult;
			// The list is replaced rather than merged, so rows reflect only the latest list reply.
			mWifiListData = result.getWifiList();
			mAdapter.notifyDataSetChanged();
		} else if (DeviceCmd.getWifiInfo.equals(deviceCmd)) {
			GetWifiInfoResult result = (GetWifiInfoResult) deviceResult;
			// The list request is chained here so the two reads run one after the other rather
			// than at the same time.
			mWifiInfo = result.getWifiInfo();
			requestGetWifiListInfo();
		} else if (DeviceCmd.setWifiInfo.equals(deviceCmd)) {
			ToastUtil.showToast(R.string.success_prompt);
		}
	}

	private class WifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWifiListData != null ? mWifiListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mWifiListData != null ? mWifiListData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, avoiding repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.dev_wifi_list_item,
						null, false);
				holder = new ViewHolder();
				holder.mWifiSsidTV = (TextView) convertView.findViewById(R.id.wifi_ssid);
				holder.mWifiStrengthIV = (ImageView) convertView
						.findViewById(R.id.wifi_signal_strength);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WifiInfo wifi = mWifiListData.get(position);
			holder.mWifiSsidTV.setText(wifi.getSsid());
			// Signal values map to five icons in steps of 25: below 1 is level 0, 1–25 level 1,
			// 26–50 level 2, 51–75 level 3, and 76 and up level 4. For example, 60 is not below 51
			// but is below 76, giving level 3.
			if (wifi.getSignalIntensity() < 1) {
				holder.mWifiStrengthIV.setImageResource(R.drawable.ic_signal_strength_0);
			} else if (wifi.getSignalIntensity() < 26) {
				holder.mWifiStrengthIV.setImageResource(R.drawable.ic_signal_strength_1);
			} else if (wifi.getSignalIntensity() < 51) {
				holder.mWifiStrengthIV.setImageResource(R.drawable.ic_signal_strength_2);
			} else if (wifi.getSignalIntensity() < 76) {
				holder.mWifiStrengthIV.setImageResource(R.drawable.ic_signal_strength_3);
			} else {
				holder.mWifiStrengthIV.setImageResource(R.drawable.ic_signal_strength_4);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views; getView stores it as the row's tag.
	 */
	private class ViewHolder {
		private TextView mWifiSsidTV;
		private ImageView mWifiStrengthIV;
	}
}
