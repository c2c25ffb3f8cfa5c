/*
 * Shared base for the app's activities: onCreate caches the App instance, the SDK session and the
 * fragment manager, registers the activity through App.pushActivity, and builds two image
 * fetchers, each with its own named image cache, for subclasses to use. The later lifecycle
 * callbacks log each step, report page start and end to MobclickAgent, and adjust notifications.
 * onDestroy hands the instance back to App.finishActivity. Subclasses must call super.onCreate
 * before touching these fields, because they stay null until then.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.velravik.common.utils.LogUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.notification.NotificationController;
import com.velravik.video.pad.utils.bitmap.ImageCache;
import com.velravik.video.pad.utils.bitmap.ImageFetcher;
import com.velravik.video.pad.utils.bitmap.ImageHttpFetcher;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.entity.Session;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than
     * BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Session session;
    protected App app;
	protected Activity context;
    protected FragmentManager fragmentManager;

	protected ImageFetcher mPhotoFetcher;
	protected ImageHttpFetcher mHttpPhotoFetcher;
    /**
     * Static, so one value is shared by every instance; when true, onStop cancels all
     * notifications instead of refreshing the core one.
     */
    public static boolean mExitMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        app = App.getInstance_2();
        context = this;
        fragmentManager = getFragmentManager();
        app.pushActivity(this);
        session = Velravik.getSession();
        
        // Both fetchers get the same pixel size from the dp100 and dp75 dimensions and the same
        // loading placeholder; they differ in class and in cache name ("photo_thumbs" versus
        // "http").
        mPhotoFetcher = new ImageFetcher(getApplicationContext(),
				getResources().getDimensionPixelSize(R.dimen.dp100),
				getResources().getDimensionPixelSize(R.dimen.dp75));

		mHttpPhotoFetcher = new ImageHttpFetcher(getApplicationContext(), getResources().getDimensionPixelSize(R.dimen.dp100),
                getResources().getDimensionPixelSize(R.dimen.dp75));
		mPhotoFetcher.setLoadingImage(R.drawable.device_default);
		mPhotoFetcher.addImageCache(getFragmentManager(),
				new ImageCache.ImageCacheParams(this, "photo_thumbs"));
		mHttpPhotoFetcher.addImageCache(getFragmentManager(),
				new ImageCache.ImageCacheParams(this, "http"));
		mHttpPhotoFetcher.setLoadingImage(R.drawable.device_default);
    }

	@Override
	protected void onStart() {
        LogUtil.d(TAG, "onStart");
		super.onStart();
	}

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
        // Compares against the activity App last recorded; when it is a different one, that
        // activity is passed to App.finishActivity.
        if (app.getLastActivity() != this) {
            app.finishActivity(app.getLastActivity());
        }
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        NotificationController.getInstance(this).cancelLoginNotification();
    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        super.onStop();
        // Runs on every stop, so the notification state is refreshed each time an activity leaves
        // the foreground unless the exit flag is set.
        if(mExitMain) {
            NotificationController.getInstance(this).cancelAllNotification();
        } else {
            NotificationController.getInstance(this).refreshCoreNotification();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
        // Pairs with pushActivity in onCreate; it runs after super.onDestroy.
        app.finishActivity(this);
    }
    public ImageFetcher getImageFetcher() {
		return mPhotoFetcher;
	}
	public ImageHttpFetcher getImageHttpFetcher() {
		return mHttpPhotoFetcher;
	}
}
