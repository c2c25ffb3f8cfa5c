/*
 * Draws channel labels and grid lines over the video and turns touches into screen changes.
 * mChannels holds the page's channels by part index, and mFullChannel chooses between the grid and
 * the enlarged view. showFullScreen and updateChannel change this state, redraw, and report
 * through listeners; notifyToPlay then hands the channels that should play to the callback. Every
 * touch goes first to the PTZ down/up callbacks and then to the gesture detector.
 */
package com.velravik.video.pad.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velravik.video.sdk.platform.constant.DeviceType;

import java.util.ArrayList;

/**
 * One page of up to four DVR/NVR channels over the video: a 2x2 grid (parts 0 top-left, 1
 * top-right, 2 bottom-left, 3 bottom-right) or one enlarged channel. A double tap enlarges the
 * tapped channel or goes back to the grid; a single tap reports a click; drags on an enlarged
 * channel report PTZ moves.
 */
public class DvrScreenView extends FrameLayout {

    private static final int SCREEN_ONE = 3;
    /**
     * Passed to the state listener as screenType: SCREEN_ONE when a channel is enlarged,
     * SCREEN_FOUR for the grid.
     */
    private static final int SCREEN_FOUR = 4;

    /**
     * A copy of the caller's list, so the caller's later edits do not reach this page; the index
     * of each entry is its part.
     */
    private final ArrayList<Integer> mChannels;
    /** The enlarged channel, or 0 on the grid. */
    private int mFullChannel;
    private DeviceType mDevType;

    private final ProgressBar mProgressBar;
    private final Paint mLinePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    private OnChangeDvrScreenStateListener mScreenStateListener;
    private OnSingleClickListener mSingleClickListener;
    private PlayChannelsCallback mPlayChannelsCallback;
    private OnDvrPtzControlListener mPtzListener;

    public DvrScreenView(Activity context, ArrayList<Integer> channels) {
        super(context);
        mChannels = new ArrayList<Integer>(channels);
        // Without this a FrameLayout skips onDraw, and no lines or labels would appear.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.WHITE);
        // Lines are one dp wide and labels 14 dp high, whatever the screen density.
        mLinePaint.setStrokeWidth(density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report taps, double
                // taps and scrolls.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap window has passed, so a double tap never also
                // counts as a click.
                if (mSingleClickListener != null) {
                    mSingleClickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mFullChannel != 0) {
                    // A one-channel model cannot show the grid.
                    if (!isOneChannelType()) {
                        showFullScreen(0, false);
                    }
                } else {
                    // The column gives 0 or 1 and the row adds 0 or 2; on an 800x600 view, a tap
                    // at (500, 400) gives 1 + 2 = part 3, bottom-right.
                    int part = (e.getX() < getWidth() / 2 ? 0 : 1) + (e.getY() < getHeight() / 2 ? 0 : 2);
                    // A tap on an empty part is ignored, e.g. part 3 on a page holding three
                    // channels.
                    if (part < mChannels.size()) {
                        showFullScreen(mChannels.get(part), true);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are passed on only while a channel is enlarged; on the grid they do
                // nothing.
                if (mFullChannel != 0 && mPtzListener != null) {
                    mPtzListener.onDvrScroll(e1, e2, distanceX, distanceY);
                }
                return false;
            }
        });
    }

    public void setOnChangeDvrScreenStateListener(OnChangeDvrScreenStateListener listener) {
        mScreenStateListener = listener;
    }

    public void setOnSingleClickListener(OnSingleClickListener listener) {
        mSingleClickListener = listener;
    }

    public void setPlayChannelsCallback(PlayChannelsCallback callback) {
        mPlayChannelsCallback = callback;
    }

    public void setOnDvrPtzControlListener(OnDvrPtzControlListener listener) {
        mPtzListener = listener;
    }

    /** One-channel models start with their first channel enlarged. */
    public void setDevType(DeviceType devType) {
        mDevType = devType;
        // An empty page stays on the grid even for a one-channel model.
        if (isOneChannelType() && !mChannels.isEmpty()) {
            mFullChannel = mChannels.get(0);
        }
        invalidate();
    }

    private boolean isOneChannelType() {
        return mDevType == DeviceType.DVR_1 || mDevType == DeviceType.NVR_1;
    }

    public void showLoadingProgress() {
        // Posting moves the change onto the UI thread, so these can be called from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(VISIBLE);
            }
        });
    }

    public void dismissLoadingProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(GONE);
            }
        });
    }

    /** Asks for the channels this page shows now. */
    public void notifyToPlay() {
        if (mPlayChannelsCallback != null) {
            mPlayChannelsCallback.playChannles(getPlayingChannels());
        }
    }

    public ArrayList<Integer> getCurrentChannelsArrayList() {
        return new ArrayList<Integer>(mChannels);
    }

    /**
     * Puts channel into part. Returns the channel it displaced, -1 if the channel is already on
     * this page, -2 if the part is empty. On the current page the new set is played at once.
     */
    public int updateChannel(int part, int channel, boolean currentPage) {
        // The duplicate check runs first: with [1,2,3,4], updateChannel(9, 3, ...) gives -1,
        // updateChannel(5, 9, ...) gives -2, and updateChannel(1, 9, ...) gives 2 and leaves
        // [1,9,3,4].
        if (mChannels.contains(channel)) {
            return -1;
        }
        if (part < 0 || part >= mChannels.size()) {
            return -2;
        }
        int removed = mChannels.set(part, channel);
        invalidate();
        // Off the current page only the list changes; it is played when notifyToPlay runs later.
        if (currentPage) {
            notifyToPlay();
        }
        return removed;
    }

    public int getChannelPart(int channel) {
        return mChannels.indexOf(channel);
    }

    /** full true enlarges channel, false goes back to the grid; either way the new set is played. */
    public void showFullScreen(int channel, boolean full) {
        // When full is false the channel argument is ignored, and the listener receives 0.
        mFullChannel = full ? channel : 0;
        invalidate();
        if (mScreenStateListener != null) {
            mScreenStateListener.onChangeDvrScreenState(full ? SCREEN_ONE : SCREEN_FOUR, mFullChannel);
        }
        notifyToPlay();
    }

    private ArrayList<Integer> getPlayingChannels() {
        // An enlarged view plays only its channel; the grid plays every channel on the page.
        if (mFullChannel != 0) {
            ArrayList<Integer> one = new ArrayList<Integer>();
            one.add(mFullChannel);
            return one;
        }
        return getCurrentChannelsArrayList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and up reach the PTZ listener on every touch, on the grid too, before gesture
        // detection.
        if (mPtzListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPtzListener.onDvrDown(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mPtzListener.onDvrUp(event);
            }
        }
        mGestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The text size doubles as the padding, and labels sit on a baseline 1.5 text heights
        // down.
        float pad = mTextPaint.getTextSize();
        if (mFullChannel != 0) {
            canvas.drawText(String.valueOf(mFullChannel), pad, pad * 1.5f, mTextPaint);
            return;
        }
        canvas.drawLine(w / 2f, 0, w / 2f, h, mLinePaint);
        canvas.drawLine(0, h / 2f, w, h / 2f, mLinePaint);
        for (int part = 0; part < mChannels.size(); part++) {
            // part % 2 picks the column and part / 2 the row; on an 800-wide view, part 3 is drawn
            // at x = 400 + pad, y = h/2 + 1.5 pad.
            float x = (part % 2) * w / 2f + pad;
            float y = (part / 2) * h / 2f + pad * 1.5f;
            canvas.drawText(String.valueOf(mChannels.get(part)), x, y, mTextPaint);
        }
    }

    public interface OnChangeDvrScreenStateListener {
        void onChangeDvrScreenState(int screenType, int channel);
    }

    public interface OnSingleClickListener {
        void onSingleClick();
    }

    public interface PlayChannelsCallback {
        void playChannles(ArrayList<Integer> channels);
    }

    public interface OnDvrPtzControlListener {
        void onDvrScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onDvrUp(MotionEvent event);

        void onDvrDown(MotionEvent event);
    }
}
