/*
 * Wraps an inflated layout that holds a time label and a CustomerScrollView, and forwards playback
 * and scroll commands to that scroll view. The scroll view reports the selected time back through
 * onScrollToTime, which joins it to the date from setDate to update the label on the UI thread.
 * Play and stop acknowledgements go the other way: videoPlayOk and videoStopOk pass them to the
 * scroll view, which is registered as the OnVideoStateOkListener. Call setDate before the first
 * scroll report, or the label shows "null" where the date belongs.
 */
package com.velravik.video.pad.record.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.entity.CloudRecordInfo;
import com.velravik.video.pad.record.listener.OnControllListener;
import com.velravik.video.pad.record.listener.OnScrollToTimeListener;
import com.velravik.video.pad.record.listener.OnVideoStateOkListener;

import java.util.ArrayList;

/**
 * 包含时间显示的时间轴
 */
public class TimeLineView extends RelativeLayout implements OnScrollToTimeListener {

    private CustomerScrollView mScrollView;
    private TextView mTimeTv;

    private String mDate;
    /**
     * Used for the inflater and cast to Activity in onScrollToTime, so this view must be created
     * with an Activity context.
     */
    private Context mContext;
    private OnVideoStateOkListener onVideoStateOkListener;

    public TimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public TimeLineView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as the only child of this layout.
        View view = inflater.inflate(R.layout.time_line_view, null);

        mTimeTv = (TextView) view.findViewById(R.id.time);
        mScrollView = (CustomerScrollView) view.findViewById(R.id.scrollview);

        this.addView(view);

        mScrollView.setOnscrollToTimeListener(this);
        // The scroll view is both the source of time reports and the receiver of play and stop
        // notices.
        setOnVideoStateOkListener(mScrollView);
    }

    private void setOnVideoStateOkListener(OnVideoStateOkListener l) {
        this.onVideoStateOkListener = l;
    }

    public void videoPlayOk() {
        if (onVideoStateOkListener != null)
            onVideoStateOkListener.onPlayOk();
    }

    public void videoStopOk() {
        if (onVideoStateOkListener != null)
            onVideoStateOkListener.onStopOk();
    }

    @Override
    public void onScrollToTime(final String selectTime) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimeTv.setText(mDate + " " + selectTime);
            }
        });

    }

    /**
     * Month and day are zero-padded but not shifted, so the caller passes a 1-based month;
     * setDate(2014, 1, 5) gives "2014-01-05". It then resets the label and the scroll position.
     */
    public void setDate(int year, int month, int day) {
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("-");
        if (month < 10) {
            builder.append(0);
        }
        builder.append(month).append("-");
        if (day < 10) {
            builder.append(0);
        }
        builder.append(day);
        mDate = builder.toString();

        initTimeLine();
    }

    private void initTimeLine() {
        mTimeTv.setText(mDate + " " + "00:00:00");
        mScrollView.initScroll();
        mScrollView.scrollTo(0, mScrollView.getScrollY());// 滑至首部
    }

    public void moveToFirstToPlay() {
        mScrollView.scrollTo(1, mScrollView.getScrollY());
    }

    public void setRecordInfoList(ArrayList<CloudRecordInfo> list) {
        mScrollView.setRecordInfoList(list);
    }

    public void setOnControllListener(OnControllListener l) {
        mScrollView.setOnControllListener(l);
    }

    /**
     * {@link CustomerScrollView#startScroll()}
     */
    public void startScroll() {
        mScrollView.startScroll();
    }

    /**
     * {@link CustomerScrollView#scrollToTime(long)}
     */
    public void scrollToTime(long timeInMillis) {
        mScrollView.scrollToTime(timeInMillis);
    }

    /**
     * {@link CustomerScrollView#stopScroll(int)}
     */
    public void stopScroll(int videoState) {
        mScrollView.stopScroll(videoState);
    }

    /**
     * {@link CustomerScrollView#setCanScroll(boolean)}
     */
    public void setCanScroll(boolean canScroll) {
        mScrollView.setCanScroll(canScroll);
    }
}
