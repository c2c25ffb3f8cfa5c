/*
 * Lists the current user's recorded .mp4 files in a grid and plays one on tap. initLocalVideoData
 * scans the record directory into mFileList and refreshes the adapter. Each cell shows a thumbnail
 * loaded through the activity's ImageFetcher, the file's modification date and time, and a device
 * name. onItemClick passes the chosen file to MovieActivity.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.gallery.MovieActivity;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.DateTimeUtils;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.utils.RecordFile;
import com.velravik.video.pad.utils.bitmap.ImageFetcher;
import com.velravik.video.sdk.Velravik;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ManagerActivity mActivity;
	private ImageFetcher mImageFetcher;
	
	private GridView mVideoGV;
	private VideoAdpter mAdapter;
	
	/**
	 * 记录所有的录像文件列表
	 * */
	
	private List<RecordFile> mFileList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ManagerActivity) activity;
		mImageFetcher = mActivity.getImageFetcher();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(
				R.layout.grid_view_page, null);
		
		mVideoGV = (GridView) rootView.findViewById(R.id.grid_view);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is set first, so updateAdapter finds it after the scan.
		mAdapter = new VideoAdpter();
		mVideoGV.setAdapter(mAdapter);
		mVideoGV.setOnItemClickListener(this);
		
		initLocalVideoData();
	}

	private void initLocalVideoData() {
		if(null == mFileList) {
			mFileList = new ArrayList<RecordFile>();
		}else {
			mFileList.clear();
		}
		
		String username;
		// Author logins use the session's username as the folder key; all others use "local".
		if(AccountUtil.isAuthorLogin()) {
			username = Velravik.getSession().getUsername();
		}else {
			username = "local";
		}
		File recordDir = FileUtils.getRecordDir(username);
		if(null != recordDir 
				&& recordDir.exists()
				&&recordDir.isDirectory()){
			File[] childFiles = recordDir.listFiles();
			if(null != childFiles) {
				for(File childFile : childFiles) {
					// Subdirectories are skipped, and the name is lower-cased before the test, so
					// "A.MP4" counts.
					if(!childFile.isDirectory()) {
						if(childFile.getName().toLowerCase().endsWith(".mp4")) {
							mFileList.add(new RecordFile(childFile));
						}
					}
				}

				Collections.sort(mFileList);
			}
		}
		
		updateAdapter();
	}
	
	private void updateAdapter() {
		if(null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File file = mFileList.get(position).getFile();
			
		if(file.getName().toLowerCase().endsWith(".mp4")){
			Intent intent = new Intent(mActivity, MovieActivity.class);
			// The file URI is sent with type video/mp4, and the file name is added as the title
			// extra.
			intent.setDataAndType(Uri.fromFile(file), "video/mp4");
			intent.putExtra(Intent.EXTRA_TITLE, file.getName());
			mActivity.startActivity(intent);
		}
	}
	
	private class VideoAdpter extends BaseAdapter {
		@Override
		public int getCount() {
			return null != mFileList ? mFileList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null != mFileList ? mFileList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (null == contentView) {
				holder = new ViewHolder();
				
				contentView = LayoutInflater.from(mActivity).inflate(R.layout.local_video_list_item, null, false);
				
				holder.mVideoShortcutIV = (ImageView) contentView.findViewById(R.id.video_shortcut);
				holder.mVideoPlayIV = (ImageView) contentView.findViewById(R.id.btn_play);
				holder.mDateTV = (TextView) contentView.findViewById(R.id.date);
				holder.mTimeTV = (TextView) contentView.findViewById(R.id.time);
				holder.mDevNameTV = (TextView) contentView.findViewById(R.id.name);
				
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			
			File videoFile = mFileList.get(position).getFile();
			
			// The path tag pairs the view with its file, and the fetcher loads the thumbnail by
			// that same path.
			holder.mVideoShortcutIV.setTag(videoFile.getPath());
			mImageFetcher.loadImage(videoFile.getPath(), holder.mVideoShortcutIV);
			
			// Date and time both come from the file's last-modified time, shown in two separate
			// formats.
			long datetime = videoFile.lastModified();
			holder.mDateTV.setText(DateTimeUtils.getDateTime(datetime, "yyyy.MM.dd"));
			holder.mTimeTV.setText(DateTimeUtils.getDateTime(datetime, "HH:mm"));
			
			String name = videoFile.getName();
			// A name that splits on "_" into exactly three parts uses the first part as a device
			// id for the lookup; for example, "abc_1_2.mp4" looks up "abc". Any other name is
			// shown whole, extension included.
			String[] nameArr = name.split("_");
			if(null != nameArr && nameArr.length == 3) {
				name = app.getDeviceNameById(nameArr[0]);
			}
			holder.mDevNameTV.setText(name);
			
			return contentView;
		}
	}
	
	
	private class ViewHolder {
		public ImageView mVideoShortcutIV;
		public ImageView mVideoPlayIV;
		
		public TextView mDateTV;
		public TextView mTimeTV;
		public TextView mDevNameTV;
	}
	
}
