/*
 * Appends each device whose online type is ONLINE to the second list, in input order. The target
 * list is not cleared first, so repeated calls add duplicates.
 */
package com.velravik.video.pad.utils;

import com.velravik.video.pad.entity.Device;
import com.velravik.video.sdk.platform.constant.OnlineType;

import java.util.List;

/**
 * 用于处理设备的工具
 * 
 */
public class DeviceUtil {

  /**
   * 将devices中的在线设备加入onlineDevices
   */
  public static void sortOnlineDevice(List<Device> devices,
      List<Device> onlineDevices) {
    for (Device device : devices) {
      if (device.getOnlineType() == OnlineType.ONLINE) {
        onlineDevices.add(device);
      }
    }
  }
}
