/*
 * Blocks touch paging while mCanScroll is false by neither intercepting nor handling touches,
 * which leaves them to the child views. Page changes made in code still work.
 */
package com.velravik.video.pad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be turned off; setCurrentItem still works.
 */
public class ControlViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setCanScroll(false).
     */
    private boolean mCanScroll = true;

    public ControlViewPager(Context context) {
        super(context);
    }

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
