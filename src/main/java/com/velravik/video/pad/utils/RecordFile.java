/*
 * Pairs a file with a timestamp, which the file constructor takes from the file's last-modified
 * time, and orders instances newest first.
 */
package com.velravik.video.pad.utils;

import java.io.File;

public class RecordFile implements Comparable<RecordFile>{
	
	private File mFile;
	private long mCreateTime;

	public RecordFile() {

	}
	public RecordFile(File file) {
		mFile = file;
		mCreateTime = file.lastModified();
	}

	public void setFile(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	public void setCreateTime(long time) {
		mCreateTime = time;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	@Override
	public int compareTo(RecordFile another) {
		// The operands are reversed, so sorting puts a time of 200 before a time of 100.
		return ((Long) another.getCreateTime()).compareTo(mCreateTime);
	}

}
