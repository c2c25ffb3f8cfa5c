/*
 * Decorates any ListAdapter. Each row comes from the wrapped adapter, and getView then shows or
 * hides that row's expandable view and sets a click listener on its toggle view. The open row is
 * remembered both by position and by its expandable view, so it stays open when it is rebuilt
 * after scrolling. All other adapter calls, including observer registration, go straight to the
 * wrapped adapter, so its data changes reach the list.
 */
package com.velravik.video.pad.view.slideexpandablelistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so that the toggle button of a row shows or hides that row's expandable
 * view. At most one row is open; opening another closes the last one.
 */
public class SlideExpandableListAdapter implements WrapperListAdapter {

    private final ListAdapter mWrapped;
    private final int mToggleButtonId;
    private final int mExpandableViewId;

    /**
     * -1 means no row is open. mOpenView is null as well when the open row's view has been
     * recycled for another position.
     */
    private int mOpenPosition = -1;
    private View mOpenView;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        mWrapped = wrapped;
        mToggleButtonId = toggleButtonId;
        mExpandableViewId = expandableViewId;
    }

    /** Closes the open row, if any; returns whether one was open. */
    public boolean collapseLastOpen() {
        if (mOpenPosition == -1) {
            return false;
        }
        // mOpenView may be null while the open row is off screen; resetting the position still
        // keeps that row closed when it is bound again.
        if (mOpenView != null) {
            mOpenView.setVisibility(View.GONE);
        }
        mOpenPosition = -1;
        mOpenView = null;
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = mWrapped.getView(position, convertView, parent);
        // Both ids must exist in every row the wrapped adapter returns, since the found views are
        // used without a null check.
        final View expandable = view.findViewById(mExpandableViewId);
        View toggle = view.findViewById(mToggleButtonId);
        if (expandable == mOpenView) {
            // The open row's view was recycled for this position.
            mOpenView = null;
        }
        if (position == mOpenPosition) {
            mOpenView = expandable;
            expandable.setVisibility(View.VISIBLE);
        } else {
            expandable.setVisibility(View.GONE);
        }
        // Example: with row 3 open, tapping row 5's toggle closes row 3 and opens row 5; tapping
        // row 5 again closes it and leaves no row open. A new listener is set on each bind, so the
        // captured position matches the row.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = position == mOpenPosition;
                collapseLastOpen();
                if (!open) {
                    mOpenPosition = position;
                    mOpenView = expandable;
                    expandable.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mWrapped;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mWrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mWrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mWrapped.isEmpty();
    }
}
