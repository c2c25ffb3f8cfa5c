/*
 * Inflates the about layout and fills in the version text as "v " followed by the installed
 * package's versionName.
 */
package com.velravik.video.pad.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;

/**
 * About page: app name, version and a short description.
 */
public class AboutVelravikFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.new_about_velravik_page, null);
        TextView versionTv = (TextView) view.findViewById(R.id.about_velravik_version);
        try {
            // Asks the package manager about this app's own package; if the lookup fails, the
            // stack trace is printed and the version text keeps whatever the layout gives it.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionTv.setText("v " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }
}
