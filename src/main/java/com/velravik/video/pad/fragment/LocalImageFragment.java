/*
 * Lists the current user's snapshot folders in a grid, one cell per entry of the snapshot
 * directory. Each cell shows up to three of the folder's images stacked as previews, plus its file
 * count. initLocalVideoData rebuilds mFileList from disk and refreshes the adapter, which reads
 * that list directly. A tap hands the chosen folder's file list to ManagerActivity and opens
 * DeviceImageFragment.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.utils.RecordFile;
import com.velravik.video.pad.utils.RecordImgDir;
import com.velravik.video.pad.utils.bitmap.ImageFetcher;
import com.velravik.video.sdk.Velravik;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalImageFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ManagerActivity mActivity;
	private ImageFetcher mImageFetcher;
	
	private GridView mImageGV;
	private ImageAdpter mAdapter;
	
	/**
	 * 记录所有的目录下的文件列表
	 * */
	
	private List<RecordImgDir> mFileList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host has to be a ManagerActivity; the cast fails otherwise.
		mActivity = (ManagerActivity) activity;
		mImageFetcher = mActivity.getImageFetcher();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(
				R.layout.local_image_grid_view_page, null);
		
		mImageGV = (GridView) rootView.findViewById(R.id.grid_view);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is set before the scan so that updateAdapter finds it and refreshes the
		// grid.
		mAdapter = new ImageAdpter();
		mImageGV.setAdapter(mAdapter);
		mImageGV.setOnItemClickListener(this);
		
		initLocalVideoData();
	}

	private void initLocalVideoData() {
		// On a later scan the existing list is cleared and reused instead of replaced.
		if(null == mFileList) {
			mFileList = new ArrayList<RecordImgDir>();
		}else {
			mFileList.clear();
		}
		
		String username;
		// Folders are looked up under the session's username for an author login and under "local"
		// otherwise.
		if(AccountUtil.isAuthorLogin()) {
			username = Velravik.getSession().getUsername();
		}else {
			username = "local";
		}
		
		File recordDir = FileUtils.getSnapshotDir(username);
		if(null != recordDir 
				&& recordDir.exists() 
				&& recordDir.isDirectory()){
			File[] childFiles = recordDir.listFiles();
			if(null != childFiles) {
				for(File childFile : childFiles) {
					List<RecordFile> files = null;
					// A child that is not a directory is still listed, with a null file list, and
					// an unreadable directory also keeps null. A readable directory gets only its
					// plain files, sorted.
					if(childFile.isDirectory()){
						File[] subChildFiles = childFile.listFiles();
						if(null != subChildFiles) {
							files = new ArrayList<RecordFile>();
							
							for(File subChildFile : subChildFiles) {
								if(subChildFile.isFile()) {
									files.add(new RecordFile(subChildFile));
								}
							}
							
							Collections.sort(files);
						}
					}
					
					mFileList.add(new RecordImgDir(childFile, files));
				}
				
				// Entries are ordered by RecordImgDir's own natural ordering.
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
		// The chosen folder's files are handed over through a field on the activity before the
		// image fragment is shown.
		mActivity.mDevImgFileList = mFileList.get(position).getRecordFileList();
		
		if(!mFileList.isEmpty()) {
			mActivity.showFragment(new DeviceImageFragment());
		}
	}
	
	private class ImageAdpter extends BaseAdapter {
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
				
				contentView = LayoutInflater.from(mActivity).inflate(R.layout.local_img_list_item, null, false);
				
				holder.mTopIV = (ImageView) contentView.findViewById(R.id.top_img);
				holder.mMiddleIV = (ImageView) contentView.findViewById(R.id.middle_img);
				holder.mBottomIV = (ImageView) contentView.findViewById(R.id.bottom_img);
				holder.mDevNameTV = (TextView) contentView.findViewById(R.id.name);
				holder.mNumTV = (TextView) contentView.findViewById(R.id.num);
				
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			
			File imgDir = mFileList.get(position).getFile();
			
			List<RecordFile> files = mFileList.get(position).getRecordFileList();
			
			int size = 0;
			
			if(null != files) {
				size = files.size();
			}
			
			// Each of the three previews is tagged with the folder path.
			holder.mTopIV.setTag(imgDir.getPath());
			holder.mMiddleIV.setTag(imgDir.getPath());
			holder.mBottomIV.setTag(imgDir.getPath());
			
			// Recycled cells still show the previous folder's images, so all three previews are
			// reset to their background colours before the new ones are set.
			holder.mTopIV.setImageResource(R.color.bg_local_image_top);
			holder.mMiddleIV.setImageResource(R.color.bg_local_image_middle);
			holder.mBottomIV.setImageResource(R.color.bg_local_image_bottom);
			
			// Previews come from the first three files in sorted order and are decoded right here.
			// For example, a folder with two files fills top and middle and leaves bottom as its
			// colour. A file that fails to decode shows device_default.
			if(size > 0) {
				Bitmap bmpTop = FileUtils.getSnapshot(files.get(0).getFile().getPath());
				if(null == bmpTop) {
					holder.mTopIV.setImageResource(R.drawable.device_default);
				}else {
					holder.mTopIV.setImageBitmap(bmpTop);
				}
				
				if(size > 1) {
					Bitmap bmpMid = FileUtils.getSnapshot(files.get(1).getFile().getPath());
					if(null == bmpMid) {
						holder.mMiddleIV.setImageResource(R.drawable.device_default);
					}else {
						holder.mMiddleIV.setImageBitmap(bmpMid);
					}
					
					if(size > 2) {
						Bitmap bmpBot = FileUtils.getSnapshot(files.get(2).getFile().getPath());
						if(null == bmpBot) {
							holder.mBottomIV.setImageResource(R.drawable.device_default);
						}else {
							holder.mBottomIV.setImageBitmap(bmpBot);
						}
					}
				}
			}
			
			// The folder name is looked up as a device id. The count is the folder's file total,
			// which is 0 when its list is null.
			holder.mDevNameTV.setText(app.getDeviceNameById(imgDir.getName()));
			holder.mNumTV.setText(String.valueOf(size));
			
			return contentView;
		}
	}
	
	
	private class ViewHolder {
		public ImageView mTopIV;
		public ImageView mMiddleIV;
		public ImageView mBottomIV;
		
		public TextView mDevNameTV;
		public TextView mNumTV;
	}
	
}
