package com.velravik.video.pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravik.video.hd.pad.R;

/**
 * Shown in the main screen when the account has no devices of its own, shared or followed.
 */
public class MainNoneFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.new_main_none_page, null);
    }
}
