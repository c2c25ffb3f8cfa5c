package com.velravik.video.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * On/off switch. Only a tap or drag by the user reports to the listener (1 on, 0 off); setStatus
 * sets the state silently, so callers can revert it after a failed request.
 */
public class MySwitch extends Switch {

    private OnSwitchChangedListener mListener;
    private boolean mByUser;

    public MySwitch(Context context) {
        super(context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(boolean on) {
        setChecked(on);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void toggle() {
        mByUser = true;
        super.toggle();
        mByUser = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag ends in setChecked inside this call; a tap comes back through toggle().
        mByUser = true;
        boolean handled = super.onTouchEvent(event);
        mByUser = false;
        return handled;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && mByUser && mListener != null) {
            mListener.onSwitchChanged(this, checked ? 1 : 0);
        }
    }

    public interface OnSwitchChangedListener {
        void onSwitchChanged(MySwitch v, int status);
    }
}
