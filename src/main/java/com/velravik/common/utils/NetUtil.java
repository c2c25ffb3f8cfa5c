/*
 * Static network helpers. They read the connection type from ConnectivityManager, list Wi-Fi scan
 * results or look up one network's security capabilities, switch mobile data, and download an
 * image from a URL while blocking. getConnType and getNetWorkStatus each reduce separate
 * per-transport checks to one enum value.
 */
package com.velravik.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.velravik.common.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetUtil {

    public enum ConnType {
        TYPE_NONE, TYPE_MOBILE, TYPE_WIFI, TYPE_BOTH
    }

    /**
     * A transport counts only when the system returns info for it and reports it connected; a
     * device without that transport gets null and so false.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    public static ConnType getConnType(Context context) {
        boolean wifi = isConnected(context, ConnectivityManager.TYPE_WIFI);
        boolean mobile = isConnected(context, ConnectivityManager.TYPE_MOBILE);
        if (wifi && mobile) {
            return ConnType.TYPE_BOTH;
        }
        // Wi-Fi alone gives TYPE_WIFI, mobile alone gives TYPE_MOBILE, and neither gives
        // TYPE_NONE.
        return wifi ? ConnType.TYPE_WIFI : mobile ? ConnType.TYPE_MOBILE : ConnType.TYPE_NONE;
    }

    public static NetWorkState getNetWorkStatus() {
        // Uses the application instance, so BaseApplication.onCreate must have run; unlike
        // getConnType, Ethernet counts as LAN along with Wi-Fi.
        Context context = BaseApplication.getInstance();
        boolean lan = isConnected(context, ConnectivityManager.TYPE_WIFI)
                || isConnected(context, ConnectivityManager.TYPE_ETHERNET);
        boolean mobile = isConnected(context, ConnectivityManager.TYPE_MOBILE);
        if (lan && mobile) {
            return NetWorkState.CONNECTED_MOBILE_AND_LAN;
        }
        return lan ? NetWorkState.CONNECTED_LAN
                : mobile ? NetWorkState.CONNECTED_MOBILE : NetWorkState.NONE;
    }

    /** The scan capabilities of the network named ssid, or null when the scan has not seen it. */
    public static String getCapabilities(Context context, String ssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wm.getScanResults()) {
            // The first exact SSID match wins; it reads the last scan's results and starts no new
            // scan.
            if (result.SSID.equals(ssid)) {
                return result.capabilities;
            }
        }
        return null;
    }

    public static void setGprsEnabled(Context context, boolean enabled) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            tm.setDataEnabled(enabled);
        } catch (SecurityException e) {
            LogUtil.w("setGprsEnabled: " + e.getMessage());
        }
    }

    public static ArrayList<Map<String, Object>> getWifiList(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (ScanResult result : wm.getScanResults()) {
            // Networks with no SSID are left out of the list.
            if (result.SSID == null || result.SSID.isEmpty()) {
                continue;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("wifi_name", result.SSID);
            // The signal in dBm is mapped to a bar count from 0 to 3.
            map.put("wifi_level", WifiManager.calculateSignalLevel(result.level, 4));
            map.put("wifi_capabilities", result.capabilities);
            list.add(map);
        }
        return list;
    }

    public static Bitmap loadBitmap(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                // decodeStream returns null when the bytes are not a decodable image; the finally
                // block closes the stream on both paths.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Malformed URLs and read failures both land here, since MalformedURLException is an
            // IOException.
            LogUtil.w("loadBitmap " + url + ": " + e.getMessage());
            return null;
        }
    }
}
