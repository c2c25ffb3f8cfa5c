package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.velravik.video.pad.App;

/**
 * Base for the pad fragments. Like BaseActivity, it keeps the app, the host activity and its
 * fragment manager, set when the fragment is attached.
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected App app;
    protected Activity context;
    protected FragmentManager fragmentManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = App.getInstance_2();
        context = activity;
        fragmentManager = getFragmentManager();
    }
}
