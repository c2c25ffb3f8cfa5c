/*
 * Hosts two message tabs, warning and system, and swaps the matching child fragment into
 * message_container through the host activity's showFragment. The host must be a ManagerActivity
 * because onAttach casts to it. Each child fragment is created the first time its tab is selected
 * and reused afterwards, and the warning tab opens by itself only when the activity's mLoginAuthor
 * is true. The refresh methods reach a child only once it exists.
 */
package com.velravik.video.pad.fragment.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.fragment.BaseFragment;

public class MessageFragment extends BaseFragment implements View.OnClickListener
{
    public static final int TAB_INDEX_WARNING = 0;
    public static final int TAB_INDEX_SYSTEM = 1;

    private WarningMessageFragment mWarningMsgFragment;
    private SystemMsgFragment mSystemMsgFragment;

    private Button mWarningMsgBtn;
    private Button mSystemMsgBtn;

    /**
     * Starts at 0, the warning tab, even before any child fragment has been shown.
     */
    private int mCurrentTab;

    private ManagerActivity mActivity;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (ManagerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.main_message_page, null);

        mWarningMsgBtn = (Button) view.findViewById(R.id.btn_warning_msg);
        mSystemMsgBtn = (Button) view.findViewById(R.id.btn_system_msg);

        mWarningMsgBtn.setOnClickListener(this);
        mSystemMsgBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without mLoginAuthor no tab is opened, and both buttons keep their default selection.
        if (mActivity.mLoginAuthor)
        {
            setWarningMsgBtnSelected(true);

            initMessageContainer(true);
        }
    }

    // Creates and shows the requested fragment on first use; returns true if it already existed.
    private boolean initMessageContainer(boolean isWarningMessage)
    {
        // A newly created fragment has already been shown when this returns false, so onClick
        // calls showFragment itself only on true.
        if (isWarningMessage)
        {
            if (mWarningMsgFragment == null)
            {
                mWarningMsgFragment = WarningMessageFragment.newInstance("");
                mActivity.showFragment(R.id.message_container, mWarningMsgFragment);
                return false;
            }
        }
        else
        {
            if (mSystemMsgFragment == null)
            {
                mSystemMsgFragment = SystemMsgFragment.newInstance("");
                mActivity.showFragment(R.id.message_container, mSystemMsgFragment);
                return false;
            }
        }
        return true;
    }

    private void setWarningMsgBtnSelected(boolean selected)
    {
        mWarningMsgBtn.setSelected(selected);
        // Keeps exactly one of the two buttons selected.
        mSystemMsgBtn.setSelected(!selected);
    }

    public void refreshWarningMessageData()
    {
        // Does nothing until the warning tab has been opened once.
        if (mWarningMsgFragment != null)
        {
            mWarningMsgFragment.setDeviceId("");
            {
                mWarningMsgFragment.refreshData(true);
            }

        }
    }

    public void refreshSystemMessageData()
    {
        if (mSystemMsgFragment != null)
        {
            mSystemMsgFragment.setDeviceId("");
            mSystemMsgFragment.refreshData();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_warning_msg:
                // The null check matters because mCurrentTab already equals TAB_INDEX_WARNING at
                // start, so a first tap still creates the fragment when onActivityCreated skipped
                // the login branch.
                if (mCurrentTab != TAB_INDEX_WARNING || mWarningMsgFragment == null)
                {
                    mCurrentTab = TAB_INDEX_WARNING;
                    setWarningMsgBtnSelected(true);

                    if (initMessageContainer(true))
                    {
                        mActivity.showFragment(R.id.message_container, mWarningMsgFragment);
                    }
                }
                break;
            case R.id.btn_system_msg:
                // Tapping the system tab while it is already current does nothing.
                if (mCurrentTab != TAB_INDEX_SYSTEM)
                {
                    mCurrentTab = TAB_INDEX_SYSTEM;
                    setWarningMsgBtnSelected(false);
                    if (initMessageContainer(false))
                    {
                        mActivity.showFragment(R.id.message_container, mSystemMsgFragment);
                    }
                }
                break;
        }
    }
}
