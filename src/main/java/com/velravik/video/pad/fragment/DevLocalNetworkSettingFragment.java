/*
 * Shows and edits a device's local network settings (IP and DNS mode, addresses, HTTP port) inside
 * its host DeviceSettingActivity. Once the activity is created it asks the device connection for
 * the current NetInfo, and the success callback stores it in mNetInfo and fills the form. Radio
 * changes enable or disable the address fields and note whether the chosen mode differs from the
 * loaded one. OK validates the form and sends mTempNetInfo only when something differs from
 * mNetInfo. A successful set copies the sent values back into mNetInfo. Both requests share one
 * progress dialog and one pair of callbacks, told apart by request command.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.pad.utils.PatternMatchUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.DhcpType;
import com.velravik.video.sdk.device.entity.NetInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetNetInfoResult;

public class DevLocalNetworkSettingFragment extends BaseFragment 
		implements DeviceResultHandler, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	
	/**
	 * Host activity, which supplies the progress dialog, the device and the channel; the cast in
	 * onAttach throws ClassCastException under any other activity type.
	 */
	private DeviceSettingActivity mActivity;
	
	private RadioGroup mIpTypeSettingGroup;
	private RadioGroup mDnsTypeSettingGroup;
	private RadioButton mIpTypeAutoBtn;
	private RadioButton mIpTypeManualBtn;
	private RadioButton mDnsTypeAutoBtn;
	private RadioButton mDnsTypeManualBtn;
	private EditText mIpAddrET;
	private EditText mSubnetMaskET;
	private EditText mGatwayET;
	private EditText mFirstDnsET;
	private EditText mSecondDnsET;
	private EditText mPortET;
	private Button mOKBtn;
	
	/**
	 * Last state known from the device: null until a get or set succeeds, and the baseline onClick
	 * compares against; mTempNetInfo holds the values of the request in flight.
	 */
	private NetInfo mNetInfo;
	private NetInfo mTempNetInfo;
	/**
	 * True while the selected radio mode differs from the mode in mNetInfo; both are cleared after
	 * a set succeeds.
	 */
	private boolean mIpTypeChanged;
	private boolean mDnsTypeChanged;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (DeviceSettingActivity) activity;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// With a null parent, layout attributes on the layout's root element are not applied.
		View view = inflater.inflate(R.layout.dev_local_network_setting_page, null);
		
		mIpTypeSettingGroup = (RadioGroup)view.findViewById(R.id.ip_setting_type_group);
		mDnsTypeSettingGroup = (RadioGroup)view.findViewById(R.id.dns_setting_type_group);
		mIpTypeAutoBtn = (RadioButton)view.findViewById(R.id.btn_ip_setting_type_auto);
		mIpTypeManualBtn = (RadioButton)view.findViewById(R.id.btn_ip_setting_type_manual);
		mDnsTypeAutoBtn = (RadioButton)view.findViewById(R.id.btn_dns_setting_type_auto);
		mDnsTypeManualBtn = (RadioButton)view.findViewById(R.id.btn_dns_setting_type_manual);
		mIpAddrET = (EditText)view.findViewById(R.id.ip_setting_content);
		mSubnetMaskET = (EditText)view.findViewById(R.id.subnet_mask_setting_content);
		mGatwayET = (EditText)view.findViewById(R.id.gateway_setting_content);
		mFirstDnsET = (EditText)view.findViewById(R.id.default_dns_setting_content);
		mSecondDnsET = (EditText)view.findViewById(R.id.alternative_dns_setting_content);
		mPortET = (EditText)view.findViewById(R.id.http_port_setting_content);
		mOKBtn = (Button)view.findViewById(R.id.btn_ok);
		
		// Both groups report to the single onCheckedChanged, which tells them apart by the checked
		// button id rather than by group.
		mIpTypeSettingGroup.setOnCheckedChangeListener(this);
		mDnsTypeSettingGroup.setOnCheckedChangeListener(this);
		mOKBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched here rather than in onAttach because onSuccess writes into the views, which
		// exist only after onCreateView.
		requestGetLocalNetworkInfo();
	}
	
	private void requestGetLocalNetworkInfo() {
		mActivity.showProgressDialog(getString(R.string.wait));
		mActivity.mDevice.getConnection().getNetInfo(0, mActivity.mDeviceChannel, this);
	}
	
	private void requestSetLocalNetworkInfo() {
		mActivity.showProgressDialog(getString(R.string.setting));
		mActivity.mDevice.getConnection().setNetInfo(0, mActivity.mDeviceChannel, mTempNetInfo, this);
	}
	
	private void setIPTypeView() {
		// An ip type that is neither DHCP nor MANUAL leaves the buttons and fields as they were.
		// Because mNetInfo is already updated, any onCheckedChanged fired by setChecked computes
		// mIpTypeChanged as false.
		if (DhcpType.DHCP.equals(mNetInfo.getIpType())) {
			mIpTypeAutoBtn.setChecked(true);
			mIpAddrET.setEnabled(false);
			mSubnetMaskET.setEnabled(false);
			mGatwayET.setEnabled(false);
		} else if (DhcpType.MANUAL.equals(mNetInfo.getIpType())) {
			mIpTypeManualBtn.setChecked(true);
			mIpAddrET.setEnabled(true);
			mSubnetMaskET.setEnabled(true);
			mGatwayET.setEnabled(true);
		}
	}
	
	private void setDNSTypeView() {
		if (DhcpType.DHCP.equals(mNetInfo.getDnsType())) {
			mDnsTypeAutoBtn.setChecked(true);
			mFirstDnsET.setEnabled(false);
			mSecondDnsET.setEnabled(false);
		} else if (DhcpType.MANUAL.equals(mNetInfo.getDnsType())) {
			mDnsTypeManualBtn.setChecked(true);
			mFirstDnsET.setEnabled(true);
			mSecondDnsET.setEnabled(true);
		}
	}
	
	private void setNetInfoData() {
		setIPTypeView();
		mIpAddrET.setText(mNetInfo.getIp());
		mSubnetMaskET.setText(mNetInfo.getNetmask());
		mGatwayET.setText(mNetInfo.getGateway());
		setDNSTypeView();
		mFirstDnsET.setText(mNetInfo.getDns1());
		mSecondDnsET.setText(mNetInfo.getDns2());
		mPortET.setText(String.valueOf(mNetInfo.getPort()));
	}

	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		mActivity.dismissProgressDialog();
		// Both get and set report here, so the command picks the message; any other command only
		// dismisses the dialog.
		DeviceCmd cmd = result.getRequestCommand();
		if (DeviceCmd.getNetInfo.equals(cmd)) {
			ToastUtil.showToast(R.string.get_netinfo_failed);
		} else if (DeviceCmd.setNetInfo.equals(cmd)) {
			ToastUtil.showToast(R.string.set_netinfo_failed);
		}
	}

	@Override
	public void onSuccess(DeviceResult result) {
		mActivity.dismissProgressDialog();
		DeviceCmd cmd = result.getRequestCommand();
		if (DeviceCmd.getNetInfo.equals(cmd)) {
			GetNetInfoResult netInfoResult = (GetNetInfoResult)result;
			// Replaces the baseline entirely, so any earlier local edits stop counting as changes.
			mNetInfo = netInfoResult.getNetInfo();
			setNetInfoData();
		} else if (DeviceCmd.setNetInfo.equals(cmd)) {
			ToastUtil.showToast(R.string.set_netinfo_success);
			// mNetInfo is still null if the initial get failed; creating it here gives onClick a
			// baseline after the first successful set.
			if (mNetInfo == null) {
				mNetInfo = new NetInfo();
			}
			// Copying the sent values makes a second OK with the same form send nothing.
			mNetInfo.setIpType(mTempNetInfo.getIpType());
			mNetInfo.setIp(mTempNetInfo.getIp());
			mNetInfo.setNetmask(mTempNetInfo.getNetmask());
			mNetInfo.setGateway(mTempNetInfo.getGateway());
			mNetInfo.setDnsType(mTempNetInfo.getDnsType());
			mNetInfo.setDns1(mTempNetInfo.getDns1());
			mNetInfo.setDns2(mTempNetInfo.getDns2());
			mNetInfo.setPort(mTempNetInfo.getPort());
			mIpTypeChanged = false;
			mDnsTypeChanged = false;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		switch (id) {
			case R.id.btn_ip_setting_type_auto:
				// Example: mNetInfo says MANUAL and the user picks auto, so the flag is true;
				// picking manual again evaluates DHCP against MANUAL as false and resets it. With
				// a null mNetInfo the flag stays false, but onClick sends anyway.
				mIpTypeChanged = mNetInfo != null && DhcpType.MANUAL.equals(mNetInfo.getIpType());
				mIpAddrET.setEnabled(false);
				mSubnetMaskET.setEnabled(false);
				mGatwayET.setEnabled(false);
				break;
			case R.id.btn_ip_setting_type_manual:
				mIpTypeChanged = mNetInfo != null && DhcpType.DHCP.equals(mNetInfo.getIpType());
				mIpAddrET.setEnabled(true);
				mSubnetMaskET.setEnabled(true);
				mGatwayET.setEnabled(true);
				break;
			case R.id.btn_dns_setting_type_auto:
				mDnsTypeChanged = mNetInfo != null && DhcpType.MANUAL.equals(mNetInfo.getDnsType());
				mFirstDnsET.setEnabled(false);
				mSecondDnsET.setEnabled(false);
				break;
			case R.id.btn_dns_setting_type_manual:
				mDnsTypeChanged = mNetInfo != null && DhcpType.DHCP.equals(mNetInfo.getDnsType());
				mFirstDnsET.setEnabled(true);
				mSecondDnsET.setEnabled(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_ok:
				// Address fields are read even when disabled; in auto mode their contents skip
				// validation yet are still sent and compared.
				String ipAddr = mIpAddrET.getText().toString().trim();
				String subnetMask = mSubnetMaskET.getText().toString().trim();
				String gateway = mGatwayET.getText().toString().trim();
				if (mIpTypeManualBtn.isChecked()) {
					// The first failing field shows its toast and returns, so no request is made
					// until every checked field passes.
					if (TextUtils.isEmpty(ipAddr) || !PatternMatchUtil.isIpAddress(ipAddr)) {
						ToastUtil.showToast(R.string.invalid_ip_address, 0);
						return;
					}
					if (TextUtils.isEmpty(subnetMask) || !PatternMatchUtil.isIpAddress(subnetMask)) {
						ToastUtil.showToast(R.string.invalid_subnet_mask, 0);
						return;
					}
					if (TextUtils.isEmpty(gateway) || !PatternMatchUtil.isIpAddress(gateway)) {
						ToastUtil.showToast(R.string.invalid_gateway, 0);
						return;
					}
				}
				String dns1 = mFirstDnsET.getText().toString().trim();
				String dns2 = mSecondDnsET.getText().toString().trim();
				if (mDnsTypeManualBtn.isChecked()) {
					if (TextUtils.isEmpty(dns1) || !PatternMatchUtil.isIpAddress(dns1)) {
						ToastUtil.showToast(R.string.invalid_first_dns, 0);
						return;
					}
					if (TextUtils.isEmpty(dns2) || !PatternMatchUtil.isIpAddress(dns2)) {
						ToastUtil.showToast(R.string.invalid_second_dns, 0);
						return;
					}
				}
				// The port is validated whatever the IP and DNS modes are.
				String portStr = mPortET.getText().toString().trim();
				if (TextUtils.isEmpty(portStr)) {
					ToastUtil.showToast(R.string.invalid_server_port, 0);
					return;
				}
				int port;
				try {
					port = Integer.parseInt(portStr);
				} catch (NumberFormatException e) {
					ToastUtil.showToast(R.string.invalid_server_port, 0);
					return;
				}
				// Only 1 to 65535 is accepted: "0" and "70000" fail here, while "99999999999"
				// already fails parsing above.
				if (port < 1 || port > 65535) {
					ToastUtil.showToast(R.string.invalid_server_port, 0);
					return;
				}
				// A request is built only when there is no baseline, a mode changed, or some value
				// differs; pressing OK on an unchanged form does nothing and shows no message.
				if (mNetInfo == null || mIpTypeChanged || mDnsTypeChanged || 
					!ipAddr.equals(mNetInfo.getIp()) ||
					!subnetMask.equals(mNetInfo.getNetmask()) ||
					!gateway.equals(mNetInfo.getGateway()) ||
					!dns1.equals(mNetInfo.getDns1()) ||
					!dns2.equals(mNetInfo.getDns2()) ||
					port != mNetInfo.getPort()) {
					// new setting info
					mTempNetInfo = new NetInfo();
					// Auto maps to DHCP; any other radio state, including none checked, is sent as
					// MANUAL.
					mTempNetInfo.setIpType(mIpTypeAutoBtn.isChecked() ? DhcpType.DHCP : DhcpType.MANUAL);
					mTempNetInfo.setIp(ipAddr);
					mTempNetInfo.setNetmask(subnetMask);
					mTempNetInfo.setGateway(gateway);
					mTempNetInfo.setDnsType(mDnsTypeAutoBtn.isChecked() ? DhcpType.DHCP : DhcpType.MANUAL);
					mTempNetInfo.setDns1(dns1);
					mTempNetInfo.setDns2(dns2);
					mTempNetInfo.setPort(port);
					// mTempNetInfo must be filled before this call, because the request sends it
					// and onSuccess later copies it into mNetInfo.
					requestSetLocalNetworkInfo();
				}
				break;
			default:
				break;
		}
	}

}
