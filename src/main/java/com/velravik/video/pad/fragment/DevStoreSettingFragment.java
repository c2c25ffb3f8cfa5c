/*
 * Two rows on the store settings page open the SD card recording plan fragment or the cloud
 * storage fragment, each handed to the host DeviceSettingActivity through showFragment.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;

/**
 * The store tab of the device settings: leads to the SD card recording plans and the cloud
 * storage setting.
 */
public class DevStoreSettingFragment extends BaseFragment implements View.OnClickListener {

    private DeviceSettingActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DeviceSettingActivity; any other activity throws ClassCastException
        // here.
        mActivity = (DeviceSettingActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout_ attributes on the XML root are ignored.
        View view = inflater.inflate(R.layout.new_dev_store_setting_page, null);
        view.findViewById(R.id.sdcard_store_setting_layout).setOnClickListener(this);
        view.findViewById(R.id.cloud_store_setting_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdcard_store_setting_layout:
                // A new fragment instance is built on every tap, so no state carries over from an
                // earlier visit.
                mActivity.showFragment(new DevSdCardPlanSettingFragment());
                break;
            case R.id.cloud_store_setting_layout:
                mActivity.showFragment(new DevCloudStoreSettingFragment());
                break;
        }
    }
}
