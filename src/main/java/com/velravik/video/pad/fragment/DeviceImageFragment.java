/*
 * Shows the device screenshots held by ManagerActivity in a grid and opens ImageActivity at the
 * tapped picture. The list is taken from the activity's mDevImgFileList once the activity exists.
 * The adapter reads that list directly and loads each thumbnail as its cell is bound. A tap copies
 * every entry's File into a new list and passes it, with the tapped index, through the app cache
 * before starting ImageActivity for a result.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.ImageActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.utils.RecordFile;
import com.velravik.video.pad.utils.bitmap.ImageFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备截图管理页面
 * */
public class DeviceImageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView mVideoGV;

	private List<RecordFile> mFileList;

	private ManagerActivity mActivity;
	private ImageFetcher mImageFetcher;

	private VideoAdpter mAdapter;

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
		View root = inflater.inflate(R.layout.local_dev_image_grid_view_page, null);
		mVideoGV = (GridView) root.findViewById(R.id.grid_view);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new VideoAdpter();
		mVideoGV.setAdapter(mAdapter);
		mVideoGV.setOnItemClickListener(this);
		initLocalImageData();
	}

	/**
	 * 加载本地截图
	 */
	private void initLocalImageData() {
		// Shares the activity's list object rather than copying it, so later changes to that list
		// show after the next refresh.
		mFileList = mActivity.mDevImgFileList;
		updateAdapter();
	}

	private void updateAdapter() {
		// Guarded because the adapter exists only after onActivityCreated.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mFileList.get(position).getFile();
		Intent intent = new Intent(mActivity, ImageActivity.class);
		intent.putExtra("com.velravik.video.pad.extra.REQUEST_CODE", 1);
		List<File> mFiles = new ArrayList<File>();
		for (RecordFile rFile : mFileList) {
			mFiles.add(rFile.getFile());
		}
		// The file list and index travel through the cache under these two keys instead of in the
		// Intent, so a reader has to look them up by these keys.
		app.putCache("image_list", mFiles);
		app.putCache("image_position", position);
		// Started from the activity, so the activity's onActivityResult, not this fragment's,
		// receives request code 1.
		mActivity.startActivityForResult(intent, 1);
	}

	private class VideoAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFileList != null ? mFileList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mFileList != null ? mFileList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.dev_image_list_item,
						null, false);
				holder.mImageIV = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			File file = mFileList.get(position).getFile();
			// The path tag marks which file the cell currently shows.
			holder.mImageIV.setTag(file.getPath());
			// The snapshot is decoded on the UI thread each time a cell is bound; a null result
			// falls back to the default device image.
			Bitmap bmp = FileUtils.getSnapshot(file.getPath());
			if (bmp == null) {
				holder.mImageIV.setImageResource(R.drawable.device_default);
			} else {
				holder.mImageIV.setImageBitmap(bmp);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView mImageIV;
	}
}
