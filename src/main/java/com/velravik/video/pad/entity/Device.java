/*
 * Extends the SDK platform Device with a private share list and a cloud state, and fills instances
 * from either a platform Device or a LanDevice. The copy constructor and update(platform Device)
 * copy the same fourteen inherited fields. update(LanDevice) copies only six of them, and leaves
 * alias, location, owner and type fields as they were. The static transform helpers turn lists
 * from either source into new instances.
 */
package com.velravik.video.pad.entity;

import com.velravik.video.sdk.device.entity.LanDevice;
import com.velravik.video.sdk.platform.constant.CloudState;

import java.util.ArrayList;
import java.util.List;

public class Device extends com.velravik.video.sdk.platform.entity.Device{
	private ArrayList<String> privateShareList = new ArrayList<String>();
	/**
	 * Starts as NOT_SUPPERT and changes only through setCloudState; neither the constructors nor
	 * update touch it.
	 */
	private CloudState mCloudState = CloudState.NOT_SUPPERT;

	public Device() {

	}
	
	public Device(LanDevice lanDevice) {
		super(lanDevice);
	}

	/**
	 * Copies the fields one by one through the source's getters. privateShareList and mCloudState
	 * keep their defaults, and a null source fails on the first getter call.
	 */
	public Device(
			com.velravik.video.sdk.platform.entity.Device device) {
		this.deviceId = device.getDeviceId();
		this.alias = device.getAlias();
		this.sn = device.getSn();
		this.deviceType = device.getDeviceType();
		this.channelNum = device.getChannelNum();
		this.location = device.getLocation();
		this.ip = device.getIp();
		this.ownerAccount = device.getOwnerAccount();
		this.ownerAlias = device.getOwnerAlias();

		this.onlineType = device.getOnlineType();
		this.collectionType = device.getCollectionType();
		this.shareType = device.getShareType();
		this.getType = device.getGetType();
		this.connection = device.getConnection();

	}

	/**
	 * Stores the given list itself rather than a copy, so later changes made by the caller show up
	 * here. Passing null makes getPrivateShareList return null.
	 */
	public void setPrivateShareList(ArrayList<String> list) {
		privateShareList = list;
	}

	public ArrayList<String> getPrivateShareList() {
		return privateShareList;
	}

	public void setCloudState(CloudState state) {
		mCloudState = state;
	}

	public CloudState getCloudState() {
		return mCloudState;
	}

	public void update(com.velravik.video.sdk.platform.entity.Device device) {
		this.deviceId = device.getDeviceId();
		this.alias = device.getAlias();
		this.sn = device.getSn();
		this.deviceType = device.getDeviceType();
		this.channelNum = device.getChannelNum();
		this.location = device.getLocation();
		this.ip = device.getIp();
		this.ownerAccount = device.getOwnerAccount();
		this.ownerAlias = device.getOwnerAlias();
		this.onlineType = device.getOnlineType();
		this.collectionType = device.getCollectionType();
		this.shareType = device.getShareType();
		this.getType = device.getGetType();
		this.connection = device.getConnection();
	}
	
	/**
	 * Overwrites only identity, type, channel, ip and connection fields. Alias, location, owner
	 * and the online, collection, share and get types from an earlier platform update survive.
	 */
	public void update(LanDevice lanDevice) {
		this.deviceId = lanDevice.getDeviceId();
		this.sn = lanDevice.getSn();
		this.deviceType = lanDevice.getDeviceType();
		this.channelNum = lanDevice.getChannelNum();
		this.ip = lanDevice.getIp();
		this.connection = lanDevice.getConnection();
	}

	// 转换
	public static List<Device> transform(List<com.velravik.video.sdk.platform.entity.Device> platformDevList) {
		// Returns an empty list, not null, when the input is null. Each entry becomes a new
		// Device, and a null entry fails inside the copy constructor.
		List<Device> result = new ArrayList<Device>();
		if (platformDevList != null) {
			int size = platformDevList.size();
			for (int i = 0; i < size; i++) {
				Device dev = new Device(platformDevList.get(i));
				result.add(dev);
			}

			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Same contract as transform, but each entry goes through the superclass LanDevice
	 * constructor.
	 */
	public static List<Device> transformLan(List<LanDevice> lanDevList) {
		List<Device> result = new ArrayList<Device>();
		if (lanDevList != null) {
			for (int i = 0; i < lanDevList.size(); i++) {
				Device dev = new Device(lanDevList.get(i));
				result.add(dev);
			}
			return result;
		} else {
			return result;
		}
	}

}
