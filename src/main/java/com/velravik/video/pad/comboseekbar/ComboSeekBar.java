/*
 * Turns a SeekBar into a picker over a list of strings. Progress runs from 0 to the last index, so
 * the progress value is the index of the chosen stop. The bar listens to its own changes and
 * reports to the item click listener only when a touch ends or a new adapter is set. onDraw adds a
 * dot and a label for each item on top of the standard track.
 */
package com.velravik.video.pad.comboseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Slider with one labelled stop per item. Letting go reports the stop's index as the position of
 * onItemClick (parent null); a new adapter starts at the first stop and reports it.
 */
public class ComboSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private final List<String> mItems = new ArrayList<String>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdapterView.OnItemClickListener mItemClickListener;

    public ComboSeekBar(Context context) {
        this(context, null);
    }

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setColor(Color.GRAY);
        // Room for the labels under the track.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) (mTextPaint.getTextSize() * 1.5f));
        // Registered through super because the bar is its own listener; a later call to
        // setOnSeekBarChangeListener would replace it and end the item reports.
        super.setOnSeekBarChangeListener(this);
    }

    public void setAdapter(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        // Max is the last index, so with four items progress runs from 0 to 3; an empty list gives
        // max 0, and onStopTrackingTouch then reports nothing.
        setMax(Math.max(0, items.size() - 1));
        setProgress(0);
        invalidate();
        // Reports the first stop right away, so the listener learns of the reset selection without
        // a touch.
        onStopTrackingTouch(this);
    }

    public void setColor(int color) {
        mTextPaint.setColor(color);
        mDotPaint.setColor(color);
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
        invalidate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mItems.size();
        if (n == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float dotY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Puts the label baseline just above the bottom edge, inside the extra bottom padding.
        float textY = getHeight() - mTextPaint.getTextSize() * 0.3f;
        for (int i = 0; i < n; i++) {
            // Stops are spread evenly over the padded width: with three items, left 20 and width
            // 300, they fall at 20, 170 and 320; a single item sits at the left edge.
            float x = n == 1 ? left : left + width * i / (n - 1);
            canvas.drawCircle(x, dotY, mTextPaint.getTextSize() / 4, mDotPaint);
            canvas.drawText(mItems.get(i), x, textY, mTextPaint);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mItemClickListener != null && !mItems.isEmpty()) {
            int position = getProgress();
            // The index is passed as both the position and the id.
            mItemClickListener.onItemClick(null, this, position, position);
        }
    }
}
