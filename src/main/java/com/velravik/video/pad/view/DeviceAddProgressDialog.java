/*
 * Wraps a non-cancelable horizontal ProgressDialog whose bar counts seconds up to TIMEOUT_SECONDS.
 * showDialog resets the count and starts a Timer ticking once a second. dismissDialog stops that
 * timer and hides the dialog, and it is what ends the ticks before the timeout. The back key goes
 * to the caller's listener when one is set, and otherwise dismisses.
 */
package com.velravik.video.pad.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.velravik.video.hd.pad.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Progress dialog shown while a configured device comes online. Every CHECK_SECONDS it asks the
 * listener to query the state (1); after TIMEOUT_SECONDS it tells the listener to give up (0).
 * Both calls come from a timer thread.
 */
public class DeviceAddProgressDialog {

    private static final int CHECK_SECONDS = 5;
    /**
     * With these values, checks come at seconds 5, 10, ... 115 (23 calls); at 120 the timeout call
     * takes the place of a check.
     */
    private static final int TIMEOUT_SECONDS = 120;

    private final ProgressDialog mDialog;
    private Timer mTimer;
    private int mSeconds;

    private OnCheckDeviceOnlineStateListener mCheckListener;
    private OnKeyBackListener mKeyBackListener;

    public DeviceAddProgressDialog(Activity activity) {
        mDialog = new ProgressDialog(activity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMessage(activity.getString(R.string.new_device_add_waiting));
        mDialog.setMax(TIMEOUT_SECONDS);
        // Not cancelable, so back acts only through the key listener below.
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP makes one press act once rather than on both down and
                // up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mKeyBackListener != null) {
                        mKeyBackListener.onKeyBack();
                    } else {
                        dismissDialog();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnCheckDeviceOnlineStateListener(OnCheckDeviceOnlineStateListener listener) {
        mCheckListener = listener;
    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        mKeyBackListener = listener;
    }

    public void showDialog() {
        // Resetting lets a dialog shown again start from zero.
        mSeconds = 0;
        mDialog.setProgress(0);
        mDialog.show();
        mTimer = new Timer();
        // The first tick comes after one second, so mSeconds always equals the seconds elapsed.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mSeconds++;
                mDialog.setProgress(mSeconds);
                if (mSeconds >= TIMEOUT_SECONDS) {
                    // cancel() stops this task, so no tick follows the timeout call; dismissDialog
                    // is still needed to release the Timer and hide the dialog.
                    cancel();
                    notifyCheck(0);
                } else if (mSeconds % CHECK_SECONDS == 0) {
                    notifyCheck(1);
                }
            }
        }, 1000, 1000);
    }

    public void dismissDialog() {
        // The null check makes dismissing before showDialog, or twice, a no-op for the timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void notifyCheck(int checkCmd) {
        if (mCheckListener != null) {
            mCheckListener.checkOnlineState(checkCmd);
        }
    }

    public interface OnCheckDeviceOnlineStateListener {
        void checkOnlineState(int checkCmd);
    }

    public interface OnKeyBackListener {
        void onKeyBack();
    }
}
