/*
 * Adds pull-to-refresh and load-more to a ListView. A drag that starts at the top of the list, or
 * reaches it, pulls the header down through DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH.
 * Releasing past the header's height moves to REFRESHING and calls onRefresh, and the caller then
 * calls onRefreshComplete to hide the header. Separately, a scroll that stops at the end shows the
 * footer and calls onLoadMore, and onLoadMoreComplete hides the footer and allows the next load.
 * Both features start disabled until setCanRefresh or setCanLoadMore turns them on.
 */
package com.velravik.video.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;

/**
 * ListView with a pull-down header that refreshes and a footer that loads more when a scroll stops
 * at the end. The header is row 0, so data rows start at position 1.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** Finger travel is divided by this to get the header reveal. */
    private static final int RATIO = 2;

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private View mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private int mHeaderHeight;

    private View mFooterView;

    /**
     * REFRESHING ends only through onRefreshComplete, which startRefresh calls itself when no
     * refresh listener is set.
     */
    private int mState = DONE;
    private boolean mRecording;
    /**
     * The finger's y where pull tracking began, in view coordinates; reveal is measured from here.
     */
    private int mStartY;

    private boolean mCanRefresh;
    private boolean mCanLoadMore;
    /**
     * True from the moment the footer shows until onLoadMoreComplete, so another idle scroll at
     * the end does not call onLoadMore twice.
     */
    private boolean mLoadingMore;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.new_pull_to_refresh_item, this, false);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.new_ptr_progress);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.new_ptr_text);
        mHeaderText.setText(R.string.new_ptr_pull);
        // Measured unspecified before any layout so its natural height is known; a negative top
        // padding of that height then hides it completely.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        setHeaderPadding(-mHeaderHeight);
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.new_pull_to_refresh_item, this, false);
        mFooterView.findViewById(R.id.new_ptr_progress).setVisibility(View.VISIBLE);
        ((TextView) mFooterView.findViewById(R.id.new_ptr_text)).setText(R.string.new_ptr_loading);
        mFooterView.setVisibility(View.GONE);
        // Wrapped, so a GONE footer takes no height in the list.
        FrameLayout holder = new FrameLayout(context);
        holder.addView(mFooterView);
        addFooterView(holder, null, false);

        // The list is its own scroll listener; a caller that sets another scroll listener replaces
        // it, and load-more then stops firing.
        setOnScrollListener(this);
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Shows the refreshing header at the top and fires onRefresh, as a pull would. */
    public void pull2RefreshManually() {
        // Jumps to the header row so the refreshing header, which startRefresh pads to 0, is in
        // view.
        setSelection(0);
        startRefresh();
    }

    public void onRefreshComplete() {
        mState = DONE;
        updateHeader();
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
        mFooterView.setVisibility(View.GONE);
    }

    private void startRefresh() {
        mState = REFRESHING;
        updateHeader();
        // With no listener nobody would call onRefreshComplete, so the header is hidden again at
        // once.
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        } else {
            onRefreshComplete();
        }
    }

    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
                mHeaderView.getPaddingBottom());
    }

    private void updateHeader() {
        // In PULL_TO_REFRESH and RELEASE_TO_REFRESH only the text changes here, because
        // onTouchEvent sets the padding to follow the finger.
        mHeaderProgress.setVisibility(mState == REFRESHING ? View.VISIBLE : View.GONE);
        switch (mState) {
            case REFRESHING:
                setHeaderPadding(0);
                mHeaderText.setText(R.string.new_ptr_refreshing);
                break;
            case RELEASE_TO_REFRESH:
                mHeaderText.setText(R.string.new_ptr_release);
                break;
            case PULL_TO_REFRESH:
                mHeaderText.setText(R.string.new_ptr_pull);
                break;
            default:
                setHeaderPadding(-mHeaderHeight);
                mHeaderText.setText(R.string.new_ptr_pull);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pull tracking is skipped during a refresh, but every event still reaches the ListView at
        // the end, so normal scrolling keeps working.
        if (mCanRefresh && mState != REFRESHING) {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getFirstVisiblePosition() == 0) {
                        mRecording = true;
                        mStartY = y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A scroll that brings the list back to the top mid-gesture starts the pull
                    // from that point, not from where the finger went down.
                    if (!mRecording && getFirstVisiblePosition() == 0) {
                        mRecording = true;
                        mStartY = y;
                    }
                    if (mRecording) {
                        // Example with an 80 px header: a 100 px drag gives reveal 50,
                        // PULL_TO_REFRESH and top padding -30, so 50 px of header show; a 200 px
                        // drag gives reveal 100, RELEASE_TO_REFRESH and padding 20.
                        int reveal = (y - mStartY) / RATIO;
                        if (reveal > 0) {
                            int state = reveal >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                            if (state != mState) {
                                mState = state;
                                updateHeader();
                            }
                            setHeaderPadding(reveal - mHeaderHeight);
                            // Keeps the header row pinned at the top while its padding grows, so
                            // the list does not scroll away from it.
                            setSelection(0);
                        } else if (mState != DONE) {
                            mState = DONE;
                            updateHeader();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mRecording = false;
                    // ACTION_CANCEL counts as a release, so a cancelled drag past the threshold
                    // still refreshes; a drag short of it just hides the header.
                    if (mState == RELEASE_TO_REFRESH) {
                        startRefresh();
                    } else if (mState == PULL_TO_REFRESH) {
                        mState = DONE;
                        updateHeader();
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The count check needs at least one data row besides the header and footer, so an empty list
     * never loads more; getCount() - 1 is the footer holder's position.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that settles with the footer in view loads the next page, once at a time.
        if (scrollState == SCROLL_STATE_IDLE && mCanLoadMore && !mLoadingMore && mState != REFRESHING
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            mLoadingMore = true;
            mFooterView.setVisibility(View.VISIBLE);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
