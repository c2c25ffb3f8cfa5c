/*
 * A PagerAdapter over a list of files, where each page is an ImageView built on demand from
 * FileUtils.getSnapshot. When no bitmap comes back, the page falls back to the default device
 * picture. The view itself is the page key, and destroyItem removes it, so a page's picture is
 * decoded again when that page returns.
 */
package com.velravik.video.pad.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * One full-screen picture per page; a tap on it is reported to the ClickCallback.
 */
public class FilePicFilePlayAdapter extends PagerAdapter {

    public interface ClickCallback {
        void onClick();
    }

    private Activity mContext;
    /**
     * Held by reference, not copied; after the list changes, notifyDataSetChanged is needed before
     * the pager sees the new count.
     */
    private List<File> mFileList;
    private ClickCallback mClickCallback;

    public FilePicFilePlayAdapter(Activity context, List<File> fileList) {
        mContext = context;
        mFileList = fileList;
    }

    public void setClickCallback(ClickCallback callback) {
        mClickCallback = callback;
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = FileUtils.getSnapshot(mFileList.get(position).getPath());
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.device_default);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time, so it may be set after the pages exist.
                if (mClickCallback != null) {
                    mClickCallback.onClick();
                }
            }
        });
        // Added at full size so that the fitted picture fills the page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
