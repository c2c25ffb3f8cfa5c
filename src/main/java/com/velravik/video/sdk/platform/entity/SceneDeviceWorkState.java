/*
 * Pairs a device ID with its WorkState as a serializable bean; both fields stay null until their
 * setters are called.
 */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.platform.constant.WorkState;

import java.io.Serializable;

public class SceneDeviceWorkState implements Serializable {
	protected String deviceId;
	protected WorkState workState;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public WorkState getWorkState() {
		return workState;
	}

	public void setWorkState(WorkState workState) {
		this.workState = workState;
	}
}
