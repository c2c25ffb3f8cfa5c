/*
 * Extends ListView with two features: a pinned date header drawn over the rows, and a hidden
 * footer that a pull-up gesture at the end of the list reveals to ask for more data. The header
 * comes from setDateHeader and is never added as a child; this view measures it, lays it out and
 * draws it last. controlDateHeader asks the adapter, which must implement DateHeaderAdapter,
 * whether to hide the header, show it at the top or shift it up. The footer reacts only after
 * setLoadMoreListener, needs setParams kept current with the scroll position, and stays loading
 * until onLoadMoreComplete is called.
 */
package com.velravik.video.pad.fragment.message;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.video.hd.pad.R;

public class DateHeaderListView extends ListView
{
	/**
	 * Divides the finger's drag distance before it becomes footer padding, so the footer grows at
	 * a third of the finger speed; with a 60px footer the drag must reach 180px to arm loading.
	 */
	private static final int RATIO = 3;

	/**
	 * Footer states: RELEASE_To_REFRESH means lifting the finger now starts a load,
	 * PULL_To_REFRESH means the footer is partly shown, REFRESHING means a load is running, DONE
	 * means collapsed.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private int mMeasuredWidth, mMeasuredHeight;
	/**
	 * Cleared when the adapter reports DATE_HEADER_GONE so that dispatchDraw skips the header.
	 */
	private boolean mDrawFlag = true;

	private boolean mAllowLoadMore;

	private View mHeaderView;
	private DateHeaderAdapter mDateHeaderAdapter;

	private LinearLayout mFooterView;
	private LayoutInflater mInflater;

	private ImageView mLoadMoreArrowImageView;
	private ProgressBar mLoadMoreProgressBar;
	private TextView mLoadMoreTipsTextview;

	/**
	 * Natural height of the footer, measured once in initFooter; a bottom padding of minus this
	 * value hides the footer completely.
	 */
	private int mFooterContentHeight;

	private RotateAnimation mLoadMoreAnimation;
	private RotateAnimation mLoadMoreReverseAnimation;

	private int mFirstItemIndex;
	private int mVisiableCount;
	private int mTotalCount;
	/**
	 * Finger Y where the pull-up gesture started; valid only while mIsUpRecored is true.
	 */
	private int mStartY;

	private int mLoadState;

	/**
	 * mIsUpRecored marks that mStartY belongs to the current gesture; mIsUpBack marks that the
	 * footer was armed, so a later drop back to PULL_To_REFRESH plays the reverse arrow animation
	 * once.
	 */
	private boolean mIsUpRecored;
	private boolean mIsUpBack;

	private OnLoadMoreListener mLoadMoreListener;

	public DateHeaderListView(Context context)
	{
		super(context);
		initFooter(context);
	}

	public DateHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initFooter(context);
	}

	public DateHeaderListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initFooter(context);
	}

	public void setDateHeader(View pHeader)
	{
		mHeaderView = pHeader;
		invalidate();
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		// The adapter must implement DateHeaderAdapter; any other non-null adapter fails this cast
		// with a ClassCastException after super.setAdapter has already run.
		mDateHeaderAdapter = (DateHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LogUtil.d("message", "------------> width : " + widthMeasureSpec + "; height : " + heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured here with the list's own
			// specs, and its size is kept for the layout calls in onLayout and controlDateHeader.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mMeasuredWidth = mHeaderView.getMeasuredWidth();
			mMeasuredHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);
			// Reapplies the header state after every layout so that the pinned header matches the
			// current first visible row.
			controlDateHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mDrawFlag) {
			// Drawn after the rows so that the header overlays them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	};

	/**
	 * Can be called from a scroll listener as well as from onLayout, with the first visible
	 * position. A state value outside the three adapter constants leaves the header unchanged.
	 */
	public void controlDateHeader(int position)
	{
		int dateHeaderState;
		if (mHeaderView != null)
		{
			dateHeaderState = mDateHeaderAdapter.getDateHeaderState(position);
			switch (dateHeaderState)
			{
			case DateHeaderAdapter.DATE_HEADER_GONE:
				mDrawFlag = false;
				break;
			case DateHeaderAdapter.DATE_HEADER_VISIBLE:
				mDateHeaderAdapter.configureDateHeader(mHeaderView, position, DateHeaderAdapter.DATE_HEADER_GONE);
				LogUtil.d("message", "-----------------> visiable");
				mDrawFlag = true;
				mHeaderView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);
				break;
			case DateHeaderAdapter.DATE_HEADER_PUSHED_UP:
				mDateHeaderAdapter.configureDateHeader(mHeaderView, position, DateHeaderAdapter.DATE_HEADER_GONE);
				LogUtil.d("message", "-----------------> up");
				mDrawFlag = true;
				// In the pushed-up state the header's bottom follows the bottom of the first
				// visible row, so the next section pushes the header off screen.
				View topItem = getChildAt(0);
				if (topItem != null) {
					int bottom = topItem.getBottom();
					int height = mHeaderView.getHeight();
					int y;
					LogUtil.d("message", "-----------------> bottom : " + bottom);
					LogUtil.d("message", "-----------------> height : " + height);
					// Example: a top row bottom at 30 and a header height of 50 give y = -20, so
					// the header spans -20 to mMeasuredHeight - 20; once the row's bottom is at or
					// below the header height, y snaps back to 0.
					if (bottom < height) {
						y = bottom - height;
					} else {
						y = 0;
					}
					// The header is laid out again only when its offset changes, which avoids a
					// layout on every call.
					if (mHeaderView.getTop() != y) {
						LogUtil.d("message", "-----------------> mMeasuredHeight + y : " + (mMeasuredHeight + y));
						mHeaderView.layout(0, y, mMeasuredWidth, mMeasuredHeight + y);
					}
				}
				break;
			}
		}
	}

	/**
	 * Contract for the list adapter: getDateHeaderState maps a position to one of the three
	 * constants below, and configureDateHeader fills the header view's content for that position
	 * before it is drawn.
	 */
	public interface DateHeaderAdapter
	{
		public static final int DATE_HEADER_GONE = 0;
		public static final int DATE_HEADER_VISIBLE = 1;
		public static final int DATE_HEADER_PUSHED_UP = 2;

		int getDateHeaderState(int position);

		int configureDateHeader(final View pHeader, final int pRealPosition, final int pPosition);
	}
	

    public void initFooter(Context context)
    {
        mInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root has no layout params and measureView supplies
        // default ones.
        mFooterView = (LinearLayout)mInflater.inflate(R.layout.footer, null);

        mLoadMoreArrowImageView = (ImageView) mFooterView.findViewById(R.id.foot_arrowImageView);
        mLoadMoreArrowImageView.setMinimumWidth(70);
        mLoadMoreArrowImageView.setMinimumHeight(50);
        mLoadMoreProgressBar = (ProgressBar) mFooterView.findViewById(R.id.foot_progressbar);
        mLoadMoreTipsTextview = (TextView) mFooterView.findViewById(R.id.foot_tips_text_view);

        // Measured before it is attached so that its natural height is known; the negative bottom
        // padding then collapses it to zero visible height.
        measureView(mFooterView);
        mFooterContentHeight = mFooterView.getMeasuredHeight();
        mFooterView.setPadding(0, 0, 0, -1 * mFooterContentHeight);
        mFooterView.invalidate();

        // Added as a non-selectable footer with no data object, so it sits below the last adapter
        // row.
        addFooterView(mFooterView, null, false);
        
        // Turns the arrow 180 degrees about its centre in 250ms when loading gets armed;
        // setFillAfter keeps the final angle until the next clearAnimation, and the reverse
        // animation undoes the turn in 200ms.
        mLoadMoreAnimation = new RotateAnimation(0, -180,     
		RotateAnimation.RELATIVE_TO_SELF, 0.5f,     
		RotateAnimation.RELATIVE_TO_SELF, 0.5f);     
        mLoadMoreAnimation.setInterpolator(new LinearInterpolator());     
        mLoadMoreAnimation.setDuration(250);     
        mLoadMoreAnimation.setFillAfter(true);     
           
        mLoadMoreReverseAnimation = new RotateAnimation(-180, 0,     
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f,     
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f);     
        mLoadMoreReverseAnimation.setInterpolator(new LinearInterpolator());     
        mLoadMoreReverseAnimation.setDuration(200);     
        mLoadMoreReverseAnimation.setFillAfter(true);   
        
        // Loading stays off until a listener is registered.
        mLoadState = DONE;
        mAllowLoadMore = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener)
    {
    	mLoadMoreListener = loadMoreListener;
    	// Enables the pull-up gesture in onTouchEvent; nothing in this class turns it off again.
    	mAllowLoadMore = true;
    }
    
    /**
     * The client must call this when its load finishes. Until then mLoadState stays REFRESHING,
     * the footer stays fully open, and onTouchEvent ignores further pulls.
     */
    public void onLoadMoreComplete()
    {
        mLoadState = DONE;
        changeFootViewByState();
    }

    private void onLoadMore()
    {
        if(mLoadMoreListener != null)
        {
            mLoadMoreListener.onLoadMore();
        }
    }
    
    /**
     * Scroll position that the touch logic uses to detect the end of the list. A gesture starts
     * only when firstItem + visibles == total, so the caller must update these values as the list
     * scrolls.
     */
    public void setParams(int firstItem, int visibles, int total)
    {
    	mFirstItemIndex = firstItem;
    	mVisiableCount = visibles;
    	mTotalCount = total;
    }
    
    public interface OnLoadMoreListener
    {
        void onLoadMore();
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mAllowLoadMore)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// The start Y is recorded only when the last row is visible and none has been
					// recorded yet for this gesture.
					if(mFirstItemIndex + mVisiableCount == mTotalCount && !mIsUpRecored)
					{
						mIsUpRecored = true;
						mStartY = (int) event.getY();
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// Lifting the finger over a partly shown footer collapses it; lifting over an
					// armed footer starts loading. The PULL check runs first and sets DONE, so at
					// most one branch fires.
					if(mLoadState != REFRESHING && mLoadState != LOADING)   
		            {   
		                if(mLoadState == PULL_To_REFRESH)   
		                {   
		                    mLoadState = DONE;   
		                    changeFootViewByState(); 
		                }   
		                  
		                if(mLoadState == RELEASE_To_REFRESH)   
		                {   
		                    mLoadState = REFRESHING;   
		                    changeFootViewByState(); 
		                    onLoadMore();   
		                }   
		            }   
		            // Both flags are reset so that the next gesture records a fresh start point.
		            mIsUpRecored = false;   
		            mIsUpBack = false;   
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					// A cancelled drag collapses the footer without loading.
					if(mLoadState == PULL_To_REFRESH || mLoadState == RELEASE_To_REFRESH)
					{
						mLoadState = DONE;
						changeFootViewByState();
					}
					mIsUpRecored = false;
					mIsUpBack = false;
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					int tempY = (int) event.getY();
					// If the list reaches its end during a drag that began higher up, the start
					// point is taken here instead of on ACTION_DOWN.
					if(!mIsUpRecored && mFirstItemIndex + mVisiableCount == mTotalCount)
					{
						mIsUpRecored = true;
						mStartY = tempY;
					}
					
					if(mLoadState != REFRESHING && mIsUpRecored && mLoadState != LOADING)
					{
						// The blocks below are sequential ifs, so one event can make several
						// changes, for example DONE to PULL_To_REFRESH followed by the padding
						// update for the new state. The drag distance mStartY - tempY is positive
						// while the finger moves up.
						if(mLoadState == RELEASE_To_REFRESH)   
			            {   
	  
			                // Keeps the last row in view while the footer grows.
			                setSelection(mTotalCount - 1);
			               
			                // Dropping below the footer height disarms loading; moving back to or
			                // above the start point collapses the footer.
			                if(((mStartY - tempY) / RATIO < mFooterContentHeight) && (mStartY - tempY) > 0)   
			                {   
			                    mLoadState = PULL_To_REFRESH;   
			                    changeFootViewByState(); 
			                }   
			                else if(mStartY - tempY <= 0)   
			                {   
			                    mLoadState = DONE;   
			                    changeFootViewByState(); 
			                }   
			                
			            }  
			            if (mLoadState == PULL_To_REFRESH)   
			            {   
	  
			            	setSelection(mTotalCount - 1);
			                // Example with a 60px footer: a 180px drag gives 180 / 3 = 60, which
			                // arms loading; a 179px drag gives 59 and stays in this state.
			                if( (mStartY - tempY) / RATIO >= mFooterContentHeight)   
			                {   
			                    mLoadState = RELEASE_To_REFRESH;   
			                    mIsUpBack = true;   
			                    changeFootViewByState(); 
			                }   
			                else if(mStartY - tempY <= 0)   
			                {   
			                    mLoadState = DONE;   
			                    changeFootViewByState(); 
			                }   
			            }  
			            if(mLoadState == DONE)  
			            {   
			                if(mStartY - tempY > 0)  
			                {   
			                    mLoadState = PULL_To_REFRESH;   
			                    changeFootViewByState();   
			                }   
			            }   
			            
			            if (mLoadState == PULL_To_REFRESH)   
			            {   
	 
			            	// Bottom padding rises from minus the footer height toward zero as the
			            	// drag lengthens; with a 60px footer a 90px drag gives -60 + 30 = -30,
			            	// so half the footer shows. Integer division drops remainders.
			            	mFooterView.setPadding(0, 0, 0, -1 * mFooterContentHeight + (mStartY - tempY) / RATIO);   
			            }   
						
			            if (mLoadState == RELEASE_To_REFRESH)   
			            {   

			            	// Past the threshold the padding turns positive, so the footer keeps
			            	// stretching with the drag.
			            	mFooterView.setPadding(0, 0, 0, (mStartY - tempY) / RATIO - mFooterContentHeight);   
			            }   
					}
					break;
				}
			}
		}
		// Always passes the event on so that normal scrolling continues alongside the footer
		// gesture.
		return super.onTouchEvent(event);
	}

	/**
	 * Measures a view that is not yet attached. When the view has no params it gets fill-width,
	 * wrap-height ones; a positive fixed height is measured exactly, and any other height is left
	 * unconstrained so the view reports its natural height.
	 */
	private void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if(p == null)
        {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if(lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
	
	/**
	 * Applies mLoadState to the footer's arrow, progress bar, tip text and padding; every state
	 * change in this class is followed by a call here.
	 */
	private void changeFootViewByState()
    {
        switch (mLoadState)   
        {
	        case RELEASE_To_REFRESH:   
	        	mLoadMoreArrowImageView.setVisibility(View.VISIBLE);
	        	mLoadMoreProgressBar.setVisibility(View.GONE);
	        	mLoadMoreTipsTextview.setVisibility(View.VISIBLE);
	    		mLoadMoreArrowImageView.clearAnimation();
	    		mLoadMoreArrowImageView.startAnimation(mLoadMoreAnimation);
	        	mLoadMoreTipsTextview.setText(R.string.release_to_up_refresh);
	    		
	    		break;
	    		
	        case PULL_To_REFRESH:   
	        	mLoadMoreProgressBar.setVisibility(View.GONE);
	        	mLoadMoreTipsTextview.setVisibility(View.VISIBLE);
	    		mLoadMoreArrowImageView.clearAnimation();
	    		mLoadMoreArrowImageView.setVisibility(View.VISIBLE);
	    		// The reverse rotation plays only when coming back from RELEASE_To_REFRESH, and
	    		// clearing the flag limits it to one play.
	    		if (mIsUpBack) {
	    			mIsUpBack = false;
	    			mLoadMoreArrowImageView.clearAnimation();
	    			mLoadMoreArrowImageView.startAnimation(mLoadMoreReverseAnimation);
	    		}
	    		mLoadMoreTipsTextview.setText(R.string.pull_to_up_refresh);
	    		break;
	    		
	        case REFRESHING:   
	        	
	        	// Zero padding shows the whole footer while loading.
	        	mFooterView.setPadding(0, 0, 0, 0);
	        	mLoadMoreProgressBar.setVisibility(View.VISIBLE);
	        	mLoadMoreArrowImageView.clearAnimation();
	        	mLoadMoreArrowImageView.setVisibility(View.GONE);
	        	mLoadMoreTipsTextview.setText(R.string.up_refreshing);
	    		break;
	    		
	        case DONE:   
	        	
	        	// Collapses the footer and restores the arrow image; the arrow is made visible
	        	// again when the next pull enters PULL_To_REFRESH.
	        	mFooterView.setPadding(0, 0, 0, -1 * mFooterContentHeight);
	        	mLoadMoreProgressBar.setVisibility(View.GONE);
	    		mLoadMoreArrowImageView.clearAnimation();        
	    		mLoadMoreArrowImageView.setImageResource(R.drawable.ic_arrow_up);   
	    		             
	    		mLoadMoreTipsTextview.setText(R.string.pull_to_up_refresh);   
	    		break;   
        }   
    }   
}
