/*
 * Holds nine record settings for a device as a plain mutable bean, with one getter and one setter
 * per field. It is filled either by the no-arg constructor followed by setters, or by the
 * all-fields constructor. With the no-arg constructor, the int fields start at 0 and the String
 * fields start at null.
 */
package com.velravik.video.pad.entity;

public class DeviceRecordInfo {
	private int mSaveSite;
	private String mSavePath;
	private int mPosOffset;
	private String mRecordVersion;
	private int mAudioType;
	private String mBucket;
	/**
	 * The secret id and key are kept as plain Strings and are returned unchanged by their getters.
	 */
	private String mSecretId;
	private String mSecretKey;
	private int mVideoType;
	
	public DeviceRecordInfo() {
		
	}
	
	/**
	 * The int and String parameters alternate: four ints and five Strings. Two values of the same
	 * type passed in the wrong order still compile, so check the argument order against the
	 * parameter list.
	 */
	public DeviceRecordInfo(int saveSite, String savePath, int posOffset, String recordVersion, int audioType,
			String bucket, String secretId, String secretKey, int videoType) {
		this.mSaveSite = saveSite;
		this.mSavePath = savePath;
		this.mPosOffset = posOffset;
		this.mRecordVersion = recordVersion;
		this.mAudioType = audioType;
		this.mBucket = bucket;
		this.mSecretId = secretId;
		this.mSecretKey = secretKey;
		this.mVideoType = videoType;
	}
	
	public int getSaveSite() {
		return mSaveSite;
	}
	public void setSaveSite(int saveSite) {
		this.mSaveSite = saveSite;
	}
	public String getSavePath() {
		return mSavePath;
	}
	public void setSavePath(String savePath) {
		this.mSavePath = savePath;
	}
	public int getPosOffset() {
		return mPosOffset;
	}
	public void setPosOffset(int posOffset) {
		this.mPosOffset = posOffset;
	}
	public String getRecordVersion() {
		return mRecordVersion;
	}
	public void setRecordVersion(String recordVersion) {
		this.mRecordVersion = recordVersion;
	}
	public int getAudioType() {
		return mAudioType;
	}
	public void setAudioType(int audioType) {
		this.mAudioType = audioType;
	}
	public String getBucket() {
		return mBucket;
	}
	public void setBucket(String bucket) {
		this.mBucket = bucket;
	}
	public String getSecretId() {
		return mSecretId;
	}
	public void setSecretId(String secretId) {
		this.mSecretId = secretId;
	}
	public String getSecretKey() {
		return mSecretKey;
	}
	public void setSecretKey(String secretKey) {
		this.mSecretKey = secretKey;
	}
	public int getVideoType() {
		return mVideoType;
	}
	public void setVideoType(int videoType) {
		this.mVideoType = videoType;
	}
	
	
}
