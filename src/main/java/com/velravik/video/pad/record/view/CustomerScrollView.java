/*
 * Keeps one time, mTime, and maps it to the scroll offset at mPxPerMs, so scrollX is 0 at 00:00.
 * Every play request goes through selectTime. When nothing is busy it calls onPlayVideo at once;
 * otherwise it stores the time in mPendingTime and asks for onStopVideo, and onStopOk then plays
 * the stored time. The owner reports playback through onPlayOk, onStopOk, startScroll and
 * stopScroll, and mTicker moves the scale once a second on the UI thread.
 */
package com.velravik.video.pad.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.velravik.video.pad.entity.CloudRecordInfo;
import com.velravik.video.pad.record.listener.OnControllListener;
import com.velravik.video.pad.record.listener.OnScrollToTimeListener;
import com.velravik.video.pad.record.listener.OnVideoStateOkListener;
import com.velravik.video.sdk.device.constant.RecordType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A 24-hour scale that scrolls under a fixed middle line; the time under the line is the play
 * time (milliseconds since midnight). Recordings are drawn as bars. Releasing the scale picks the
 * time under the line, or the start of the next recording, and plays it; while playing, the scale
 * moves on by one second each second and goes on to the next recording at the end of one.
 */
public class CustomerScrollView extends HorizontalScrollView implements OnVideoStateOkListener {
    private static final int PLAN_COLOR = 0xFF33B5E5;
    private static final int ALARM_COLOR = 0xFFFF8800;

    /**
     * 120 dp per hour: at density 2 that is 240 px per hour, so a whole day spans 5760 px.
     */
    private final float mPxPerMs;
    private final Ruler mRuler;
    /**
     * Width of this view, stored in onMeasure and used for the Ruler's end spaces and its bar
     * offsets.
     */
    private int mViewWidth;
    private ArrayList<TimeAreaInfo> mAreas = new ArrayList<TimeAreaInfo>();

    private OnScrollToTimeListener mScrollToTimeListener;
    private OnControllListener mControllListener;
    private boolean mCanScroll = true;
    /**
     * While true, onLayout leaves the scroll offset alone, so a drag is not snapped back to mTime.
     */
    private boolean mTouching;
    /**
     * Compared on release to tell a drag from a tap.
     */
    private int mDownScrollX;
    /** Current play time. */
    private long mTime;
    /** True while the scale moves with the playback. */
    private boolean mAutoScroll;
    /** True from a play request until playback has stopped. */
    private volatile boolean mBusy;
    /** Time to play once the current playback has stopped, or -1. */
    private long mPendingTime = -1;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            // Advances while the recording under mTime still covers the next second, its end
            // included: with a recording ending at 10:00:05, 10:00:04 moves to 10:00:05, and
            // unless another recording starts there, the next tick looks for the following
            // recording.
            long next = mTime + 1000;
            TimeAreaInfo area = getAreaAt(mTime);
            if (area != null && next <= area.end) {
                moveTo(next);
                postDelayed(this, 1000);
                return;
            }
            mAutoScroll = false;
            long following = findPlayTime(next);
            if (following >= 0) {
                // Goes through selectTime, so any busy playback is stopped first and the new time
                // waits in mPendingTime.
                selectTime(following);
            } else if (mControllListener != null) {
                mControllListener.onStopVideo();
            }
        }
    };

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPxPerMs = 120 * getResources().getDisplayMetrics().density / 3600000f;
        setHorizontalScrollBarEnabled(false);
        mRuler = new Ruler(context);
        addView(mRuler, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnscrollToTimeListener(OnScrollToTimeListener l) {
        mScrollToTimeListener = l;
    }

    public void setOnControllListener(OnControllListener l) {
        mControllListener = l;
    }

    public void setRecordInfoList(ArrayList<CloudRecordInfo> list) {
        // Only the bars change; the current time and the scroll offset stay as they are.
        mAreas = TimeAreaUtil.getTimeAreaInfoList(list);
        mRuler.invalidate();
    }

    public void setCanScroll(boolean canScroll) {
        // While false, touches on the scale are consumed without scrolling and are never
        // intercepted from the child.
        mCanScroll = canScroll;
    }

    /**
     * Back to the start of the day, with nothing moving and nothing waiting to play.
     */
    public void initScroll() {
        removeCallbacks(mTicker);
        mAutoScroll = false;
        mPendingTime = -1;
        mTime = 0;
    }

    public void scrollToTime(long time) {
        selectTime(time);
    }

    public void startScroll() {
        post(new Runnable() {
            @Override
            public void run() {
                // The check keeps a second call from starting a second chain of ticks; the first
                // tick comes one second later.
                if (!mAutoScroll) {
                    mAutoScroll = true;
                    postDelayed(mTicker, 1000);
                }
            }
        });
    }

    /**
     * 102 pauses; 103 (stopped or failed) also drops a time waiting to be played.
     */
    public void stopScroll(final int videoState) {
        post(new Runnable() {
            @Override
            public void run() {
                mAutoScroll = false;
                removeCallbacks(mTicker);
                if (videoState == 103) {
                    mPendingTime = -1;
                }
            }
        });
    }

    @Override
    public void onPlayOk() {
        // Not posted to the UI thread; because the field is volatile, the UI thread sees this
        // write.
        mBusy = true;
    }

    @Override
    public void onStopOk() {
        post(new Runnable() {
            @Override
            public void run() {
                mBusy = false;
                mAutoScroll = false;
                removeCallbacks(mTicker);
                // The waiting time is played only now, after the old playback has confirmed that
                // it stopped.
                if (mPendingTime >= 0) {
                    long time = mPendingTime;
                    mPendingTime = -1;
                    play(time);
                }
            }
        });
    }

    /**
     * Moves to the time (or the next recording) and plays it, stopping the current playback first.
     */
    private void selectTime(long time) {
        removeCallbacks(mTicker);
        mAutoScroll = false;
        long playTime = findPlayTime(time);
        if (playTime < 0) {
            // With nothing to play at or after the time, the scale springs back to the current
            // time, and the ticks resume if playback is still busy.
            moveTo(mTime);
            if (mBusy) {
                startScroll();
            }
            return;
        }
        moveTo(playTime);
        if (mBusy) {
            // The new time waits for onStopOk, which plays it.
            mPendingTime = playTime;
            if (mControllListener != null) {
                mControllListener.onStopVideo();
            }
        } else {
            play(playTime);
        }
    }

    private void play(long time) {
        // Set before the request, so another selection made during start-up takes the stop-first
        // path.
        mBusy = true;
        if (mControllListener != null) {
            mControllListener.onPlayVideo(time);
        }
    }

    private TimeAreaInfo getAreaAt(long time) {
        for (TimeAreaInfo area : mAreas) {
            // The start is inclusive and the end exclusive; the first matching area in list order
            // wins.
            if (time >= area.start && time < area.end) {
                return area;
            }
        }
        return null;
    }

    /**
     * The time itself when a recording covers it, else the start of the next recording, else -1.
     */
    private long findPlayTime(long time) {
        if (getAreaAt(time) != null) {
            return time;
        }
        long next = -1;
        for (TimeAreaInfo area : mAreas) {
            // Keeps the earliest start after the time: with recordings from 08:00 to 09:00 and
            // 13:00 to 14:00, 10:00 gives 13:00, 08:30 gives itself, and 15:00 gives -1.
            if (area.start > time && (next < 0 || area.start < next)) {
                next = area.start;
            }
        }
        return next;
    }

    private void moveTo(long time) {
        mTime = time;
        // Because the Ruler begins with half a view of space, this offset puts the time right
        // under the middle line.
        scrollTo(Math.round(time * mPxPerMs), getScrollY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before super.onMeasure, which measures the Ruler with this width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mTouching) {
            // Reapplies the offset after every layout, such as one that follows a new Ruler width,
            // unless a finger is on the scale.
            scrollTo(Math.round(mTime * mPxPerMs), getScrollY());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollToTimeListener != null) {
            // Turns the offset back into a time, capped one millisecond before the end of the day:
            // 3000 px at 240 px per hour is 12.5 hours, shown as 12:30:00.
            long seconds = Math.min((long) (l / mPxPerMs), TimeAreaInfo.DAY - 1) / 1000;
            mScrollToTimeListener.onScrollToTime(String.format(Locale.US, "%02d:%02d:%02d",
                    seconds / 3600, seconds / 60 % 60, seconds % 60));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mDownScrollX = getScrollX();
                // The ticks stop while the scale is touched, but mAutoScroll stays set, so a tap
                // can restart them.
                removeCallbacks(mTicker);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = super.onTouchEvent(ev);
                mTouching = false;
                if (getScrollX() != mDownScrollX) {
                    // A drag selects the time under the line, or the start of the next recording.
                    selectTime(Math.min((long) (getScrollX() / mPxPerMs), TimeAreaInfo.DAY - 1));
                } else if (mAutoScroll) {
                    postDelayed(mTicker, 1000);
                }
                return handled;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * No fling: the time picked is the one under the line where the finger is lifted.
     */
    @Override
    public void fling(int velocityX) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Paint paint = mRuler.mPaint;
        paint.setColor(Color.RED);
        // Drawn after the children in content coordinates, so the 2 px line stays in the middle of
        // the visible area, over the bars.
        float x = getScrollX() + getWidth() / 2f;
        canvas.drawRect(x - 1, 0, x + 1, getHeight(), paint);
    }

    /**
     * The scale: half a view of space at each end, so that 00:00 and 24:00 can reach the line.
     */
    private class Ruler extends View {
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Ruler(Context context) {
            super(context);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = resolveSize(Math.round(60 * getResources().getDisplayMetrics().density), heightMeasureSpec);
            // Half a view on each side plus the day: at 240 px per hour on an 800 px view, that is
            // 6560 px.
            setMeasuredDimension(mViewWidth + Math.round(TimeAreaInfo.DAY * mPxPerMs), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float x0 = mViewWidth / 2f;
            float h = getHeight();
            for (TimeAreaInfo area : mAreas) {
                mPaint.setColor(area.type == RecordType.ALARM ? ALARM_COLOR : PLAN_COLOR);
                canvas.drawRect(x0 + area.start * mPxPerMs, 0, x0 + area.end * mPxPerMs, h / 2, mPaint);
            }
            mPaint.setColor(Color.GRAY);
            // A tick every ten minutes, 145 in all from 00:00 to 24:00; hour ticks run lower down
            // and carry a label.
            for (int minute = 0; minute <= 24 * 60; minute += 10) {
                float x = x0 + minute * 60000L * mPxPerMs;
                boolean hour = minute % 60 == 0;
                canvas.drawLine(x, h / 2, x, hour ? h * 0.7f : h * 0.6f, mPaint);
                if (hour) {
                    canvas.drawText(String.format(Locale.US, "%02d:00", minute / 60), x, h - mPaint.descent(), mPaint);
                }
            }
        }
    }
}
