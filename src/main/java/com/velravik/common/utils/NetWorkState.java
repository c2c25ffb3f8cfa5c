/*
 * Result of NetUtil.getNetWorkStatus, where LAN means Wi-Fi or Ethernet.
 */
package com.velravik.common.utils;

public enum NetWorkState {
    NONE, CONNECTED_MOBILE, CONNECTED_LAN, CONNECTED_MOBILE_AND_LAN
}
