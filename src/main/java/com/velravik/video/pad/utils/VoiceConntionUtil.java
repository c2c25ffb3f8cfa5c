/*
 * Holds network settings for configuring a device, together with a context, a save-file flag and
 * audio recording state. The constructor copies the settings from a serializable ConntionParam
 * into public fields. No method here starts recording or uses the settings, so the class acts as a
 * plain holder.
 */
package com.velravik.video.pad.utils;

import android.content.Context;
import android.media.AudioRecord;

import java.io.Serializable;

/**
 * 语音设备联网util类
 * 
 *
 */
public class VoiceConntionUtil {
	public static final String EXTRA_VOICE_PARAM = "voice_param";
	
	public Context context;
	public boolean isSaveFile;
	/**
	 * AudioRecord
	 */
	public AudioRecord mAudioRecord;
	/**
	 * The constructor leaves mAudioRecord and mIsRecord at their defaults, null and false, so
	 * their values must be set after construction.
	 */
	public boolean mIsRecord;
	
	/*********网络配置mSearchDevId*********/
	public String mSearchDevId;
	/*********网络配置信息*********/
	public String mSsid;
	public String mEnctype;
	public String mPassword;
	/**
	 * The constructor copies the static address fields as given, whatever mIsDhcp holds.
	 */
	public boolean mIsDhcp;
	public String mIp;
	public String mSubnetMask;
	public String mGateWay;
	public String mMainDns;				// 主dns地址
	public String mSecDns;				// 备用dns地址
	/**
	 * 参数封装
	 *
	 */
	public static class ConntionParam implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized forms compatible as long as the set of fields
		 * stays the same.
		 */
		private static final long serialVersionUID = 1L;
		
		public String mSsid;
		public String mEnctype;
		public String mPassword;
		public boolean mIsDhcp;
		public String mIp;
		public String mSubnetMask;
		public String mGateWay;
		public String mMainDns;
		public String mSecDns;
		

		/**
		 * 设置参数
		 * 
		 * @param ssid
		 * @param enctype
		 * @param password
		 * @param isDhcp
		 * @param ip
		 * @param subnetMask
		 * @param gateWay
		 * @param mainDns 
		 * @param secDns 
		 */
		public void setParam(String ssid, String enctype, String password, boolean isDhcp, String ip, String subnetMask, String gateWay, String mainDns, String secDns) {
			// Overwrites all nine fields at once, null arguments included.
			mSsid = ssid;
			mEnctype = enctype;
			mPassword = password;
			mIsDhcp = isDhcp;
			mIp = ip;
			mSubnetMask = subnetMask;
			mGateWay = gateWay;
			mMainDns = mainDns;
			mSecDns = secDns;
		}
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public VoiceConntionUtil(Context context, boolean isSaveFile, ConntionParam param) {
		// param must be non-null. Its values are copied, so later changes to param's fields do not
		// affect this object.
		this.context = context;
		this.isSaveFile = isSaveFile;
		mSsid = param.mSsid;
		mEnctype = param.mEnctype;
		mPassword = param.mPassword;
		mIsDhcp = param.mIsDhcp;
		mIp = param.mIp;
		mSubnetMask = param.mSubnetMask;
		mGateWay = param.mGateWay;
		mMainDns = param.mMainDns;
		mSecDns = param.mSecDns;
	}
	
}
