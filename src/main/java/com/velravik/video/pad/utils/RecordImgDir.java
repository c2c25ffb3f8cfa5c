/*
 * Groups a directory with its list of RecordFile entries and a timestamp taken from the
 * directory's last-modified time, ordered newest first like RecordFile.
 */
package com.velravik.video.pad.utils;

import java.io.File;
import java.util.List;

public class RecordImgDir implements Comparable<RecordImgDir>{

	private File mFile;
	private List<RecordFile> mRecordFileList;
	private long mCreateTime;
	
	public RecordImgDir(){
		
	}
	public RecordImgDir(File file, List<RecordFile> imgList){
		mFile = file;
		// The list is kept as the same object that was passed in, so changes the caller makes to
		// it later show through getRecordFileList.
		mRecordFileList = imgList;
		mCreateTime = file.lastModified();
	}
	public void setFile(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}
	
	public void setRecordFileList(List<RecordFile> imgList) {
		mRecordFileList = imgList;
	}

	public List<RecordFile> getRecordFileList() {
		return mRecordFileList;
	}
	
	public void setCreateTime(long time) {
		mCreateTime = time;
	}

	public long getCreateTime() {
		return mCreateTime;
	}
	
	@Override
	public int compareTo(RecordImgDir another) {
		return ((Long) another.getCreateTime()).compareTo(mCreateTime);
	}
}
