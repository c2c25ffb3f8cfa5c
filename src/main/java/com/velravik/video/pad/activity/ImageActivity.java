/*
 * Full-screen image viewer. initData reads a request code from the intent: code 1 takes a file
 * list and start position from the application cache, and other codes except -1 wrap a single file
 * path. The files go to a FilePicFilePlayAdapter inside a HackyViewPager. The action bar title
 * follows the current page. Taps reported through the adapter's ClickCallback toggle the bar and
 * schedule it to hide after four seconds, using a Timer whose task posts back to the UI thread.
 * Page changes cancel that timer, and onDestroy cancels whatever is still pending.
 */
package com.velravik.video.pad.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.velravik.common.utils.LogUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.gallery.FilePicFilePlayAdapter;
import com.velravik.video.pad.gallery.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查看图片
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener, FilePicFilePlayAdapter.ClickCallback
{

    private HackyViewPager mViewPager;
    private FilePicFilePlayAdapter mAdapter;
    
    private LinearLayout mImageToolbar ;
    private LinearLayout mMsgToolbar;
    
    private int mRequestCode;
    
   /**
    * Starts empty so the single-file case can add to it; code 1 replaces it with the cached list.
    */
   private List<File> mImageList = new ArrayList<File>();

    /**
     * Holds the auto-hide schedule. animationAttach recreates it each time, and onPageSelected
     * drops it.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Must be requested before setContentView; it lets the action bar float over the images
        // instead of shrinking them.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView( R.layout.activity_file_pic_file_play );
        getActionBar().setIcon(R.drawable.test_icon);
        getActionBar().setHomeButtonEnabled(true); //设置这个可以对home键实现相应的容器管理
        
        findViewById( R.id.tv_file_pic_file_play_title ).setVisibility( View.GONE );
        mViewPager = (HackyViewPager) findViewById( R.id.vp_file_pic_file_play );
        mImageToolbar = (LinearLayout) findViewById( R.id.image_tool_bar );
        mMsgToolbar = (LinearLayout) findViewById( R.id.msg_tool_bar );
        mViewPager.setOnPageChangeListener( this );
        initData();
    }

    //뒤로 단추
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() 
    {
        // Reports RESULT_OK whether the user leaves with the back key or the home arrow, which
        // onOptionsItemSelected routes here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();

        if (mTimer != null) 
        {
            mTimer.cancel();
        }
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
        }
    }

    //초기화 데이터
    private void initData()
    {
        mRequestCode = getIntent().getIntExtra("com.velravik.video.pad.extra.REQUEST_CODE", -1);
        
        // Stays 0 in the single-file case, so that file is the page shown.
        Integer position = 0;

        // -1 is the default when no request code extra was sent, so nothing is shown.
        if ( mRequestCode == -1 )
        {
            finish();
        } 
        else 
        {
            if ( mRequestCode == 1 )
            {
                // Both cache entries must exist; a missing list or position ends the activity.
                mImageList = (List<File>) app.getCache("image_list", false);
                position = (Integer) app.getCache("image_position", false);
                
                if (mImageList == null || position == null) 
                {
                    finish();
                    return;
                }

            } 
            else 
            {
                String path = getIntent().getStringExtra("com.velravik.video.pad.extra.FILE_PATH");
                if (!path.isEmpty())
                {
                    File file = new File(path);
                    mImageList.add(file);
                    getActionBar().setTitle(file.getName());
                }
                else
                {
                    finish();
                    return;
                }
            }

            mImageToolbar.setVisibility(View.GONE);  //도구 표시줄 숨기기
            mMsgToolbar.setVisibility(View.GONE);

            mAdapter = new FilePicFilePlayAdapter(context, mImageList);
            mAdapter.setClickCallback(this);
            mViewPager.setAdapter(mAdapter);
            // Jumps to the start page without scrolling, then sets the title from that same index.
            mViewPager.setCurrentItem( position, false);
            
            getActionBar().setTitle(mImageList.get(position).getName());

            // Runs once at startup, so the bar is toggled and the four-second hide is scheduled as
            // soon as the viewer opens.
            animationAttach();
        }
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId()) 
        {
            default:
                break;
        }
    }

    /********************************************************************************************************/

    public void animationAttach() 
    {
        // Each call flips the bar's visibility, then replaces any earlier timer, so repeated taps
        // restart the countdown instead of stacking hides. The delayed hide runs on the Timer
        // thread, so it posts to the UI thread before touching the action bar.
        if (getActionBar().isShowing())
        {
        	getActionBar().hide();
        }
        else
        {
        	getActionBar().show();
        }

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) 
        {
            mTimerTask.cancel();
        }

         // 4초 후 액션바 숨기기
         mTimer = new Timer();
         mTimer.schedule(new TimerTask() 
         {
                @Override
                public void run() 
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() 
                        {
                        	getActionBar().hide();
                        }
                    });

                }
         }, 4000);
    }

    //페이지 선택 시 제목 갱신
    @Override
    public void onPageSelected(int position) 
    {
        if (mRequestCode == 1 )
        {
            // Keeps the cached position in step with the page being shown, but only when the list
            // came from the cache.
            app.putCache("image_position",position);
        }
    	
        File file = mImageList.get( position );
        final String title = file.getName();
        getActionBar().setTitle(title);
        
        // Cancels the pending hide and shows the bar, so after a swipe the bar stays visible until
        // the next tap.
        if ( mTimer != null )
        {
            mTimer.cancel();
            mTimer = null;
        }

        getActionBar().show();
        
        LogUtil.d(TAG, "onPageSelected : "+position+" "+title);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
    {
    }

    @Override
    public void onPageScrollStateChanged(int state) 
    {
    }

	/**
	 * The adapter's tap callback reuses the same toggle-and-reschedule logic as startup.
	 */
	@Override
	public void onClick() {
        animationAttach();
	}
}
