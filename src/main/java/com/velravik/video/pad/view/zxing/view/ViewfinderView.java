/*
 * Every onDraw reads the framing rectangle from the CameraManager singleton and paints the mask,
 * corners, scan line and hint around it, so the drawing follows the rectangle if it changes. The
 * line's position persists in mLineY between draws. Each successful draw schedules the next one 20
 * ms later, which keeps the line sliding. When no frame is available nothing is rescheduled, so
 * drawViewfinder, a full invalidate, restarts the loop.
 */
package com.velravik.video.pad.view.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.view.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: dims all but the framing square, draws its corners and a moving
 * scan line, and writes the hint under it. Where the hint starts is reported to the listener.
 */
public final class ViewfinderView extends View {

    /**
     * Minimum gap between redraws in ms. Example: density 2 gives a 4 px step and an 8 px
     * thickness, so a 300 px frame takes about 73 steps, roughly 1.5 s per sweep.
     */
    private static final long ANIMATION_DELAY = 20L;
    /**
     * ARGB with alpha 0x60, a translucent black for everything outside the frame.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int LINE_COLOR = 0xFF00CC00;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mHint;
    private final float mDensity;
    /**
     * -1 lies above any non-negative frame top, which forces a reset to the top on the first draw.
     */
    private int mLineY = -1;
    /**
     * Last position handed to the listener; -1 means none yet, so the first draw with a listener
     * set reports.
     */
    private float mReportedX = -1;
    private float mReportedY = -1;
    private OnTextViewDeterminListener mListener;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mHint = context.getString(R.string.new_qrcode_scan_hint);
    }

    public void setOnTextViewDeterminListener(OnTextViewDeterminListener listener) {
        mListener = listener;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect frame = manager == null ? null : manager.getFramingRect();
        // Without a manager or a rectangle the view stays blank and no further redraw is
        // scheduled.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // Example: density 1.5 gives corner arms 30 px long and 6 px thick.
        int corner = (int) (20 * mDensity);
        int thick = (int) (4 * mDensity);
        mPaint.setColor(LINE_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, mPaint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, mPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, mPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, mPaint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, mPaint);

        // Resets when the line is above the frame (first draw, or the frame moved down) or has
        // reached the bottom corner band.
        if (mLineY < frame.top || mLineY >= frame.bottom - thick) {
            mLineY = frame.top;
        }
        // The step comes after the reset, so the line is drawn at top plus one step, never on the
        // top edge.
        mLineY += (int) (2 * mDensity);
        // Inset by the corner thickness on both sides and half as tall; 6 px thick gives a 3 px
        // line.
        canvas.drawRect(frame.left + thick, mLineY, frame.right - thick, mLineY + thick / 2, mPaint);

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(16 * mDensity);
        // Centred on the whole view width, not the frame, with its baseline 30 dp below the frame.
        float textX = (width - mPaint.measureText(mHint)) / 2;
        float textY = frame.bottom + 30 * mDensity;
        canvas.drawText(mHint, textX, textY, mPaint);
        // Skips the callback while the position is unchanged, so the listener hears only moves,
        // not every 20 ms frame.
        if (mListener != null && (textX != mReportedX || textY != mReportedY)) {
            mReportedX = textX;
            mReportedY = textY;
            mListener.onTexvViewDetermin(textX, textY);
        }

        // Asks for the next draw within the frame rectangle; each draw repeats this, which forms
        // the animation loop.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    public interface OnTextViewDeterminListener {
        void onTexvViewDetermin(float xPx, float yPx);
    }
}
