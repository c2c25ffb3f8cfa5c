/*
 * Turns a device IP, or failing that a coordinate pair, into a readable place name and shows it in
 * a TextView. setLocation starts a background task that first calls getLocationByIP, which checks
 * the LocationEntity store before asking the IP location service. If that yields nothing, the task
 * calls getLocationByPoint, which asks the geocoding service instead. Every non-empty result from
 * either lookup is saved under the IP, so a later IP lookup for the same address is answered from
 * the store.
 */
package com.velravik.video.pad.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.pad.database.LocationEntity;
import com.velravik.video.sdk.async.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据设备IP， 用百度地图的API获取位置信息
 * 
 *
 */
public class LocationUtils {
	
	/**
	 * Both request prefixes can be overridden through system properties. The IP is appended
	 * directly to the first prefix, and the reordered point goes between the second prefix and
	 * REQUEST_SUFFIX_EN.
	 */
	private final static String REQUEST_PREFIX_ZH = System.getProperty("velravik.location.zh",
			"http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&ip=");
	private final static String REQUEST_PREFIX_EN = System.getProperty("velravik.location.en",
			"http://ditu.google.com/maps/api/geocode/json?latlng=");
	private final static String REQUEST_SUFFIX_EN = "&sensor=false&&language=en";
	private final static String KEY_STATUS = "status";
	private final static String KEY_ADDRESS = "address";
	private final static String KEY_RESULT = "results";
	private final static String KEY_FORMATTED_ADDRESS = "formatted_address";
	private final static String KEY_ADDRESS_COMPONENTS = "address_components";
	
	
	private static String getRequestUrlByIP(String ip){
		return REQUEST_PREFIX_ZH + ip;
	}
	
	/**
	 * 根据IP获取地理位置信息
	 * 
	 * @param ip
	 * 			设备广域网IP或局域网IP
	 * @return
	 */
	public static String getLocationByIP(Context context, String ip){
		// An empty IP returns null without any lookup, and a location already stored for the IP is
		// returned without a network call.
		if(TextUtils.isEmpty(ip)){
			return null;
		}
		String location = LocationEntity.findLocationByIp(context, ip);
		if(!TextUtils.isEmpty(location)){
			return location;
		}
		
		String requestUrl = getRequestUrlByIP(ip);
		
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		// Reads the whole response into memory in BUFFER_SIZE chunks, and only a non-empty parsed
		// address is stored. URL and network errors are printed, and the method then falls through
		// to return null.
		try {
			is = new URL(requestUrl).openStream();
			byte[] buf = new byte[LocationUtils.BUFFER_SIZE];
			int length = -1;
			baos = new ByteArrayOutputStream();
			while ((length = is.read(buf)) != -1) {
				baos.write(buf, 0, length);
			}
			baos.flush();
			String jsonString = baos.toString();
			location = getZhAddress(jsonString);
			if(!TextUtils.isEmpty(location)){
				//数据库保存IP信息
				LocationEntity.saveLocationEntity(context, ip, location);
			}
			return location;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Chunk size in bytes for reading HTTP responses in both lookups.
	 */
	private static final int BUFFER_SIZE = 1024;
	private static String getRequestUrlByPoint(String point){
		return REQUEST_PREFIX_EN + point + REQUEST_SUFFIX_EN;
	}
	
	/**
	 * 根据经纬度获取地理位置信息
	 * 
	 * @param ip
	 * 			设备广域网IP
	 * @param point
	 * 			设备经纬度
	 * @return
	 */
	public static String getLocationByPoint(Context context, String ip, String point){
		// Unlike getLocationByIP, this method checks no stored location, and the IP serves only as
		// the key for saving the result.
		if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(point)){
			return null;
		}
		// The point must have exactly two comma-separated parts, and they are swapped:
		// "113.2,23.1" becomes "23.1,113.2". Any other count returns null.
		String[] latLng = point.split(",");
		if(latLng.length == 2){
			point = latLng[1] + "," + latLng[0];
		}else{
			return null;
		}
		String requestUrl = getRequestUrlByPoint(point);
		
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		String location = null;
		try {
			is = new URL(requestUrl).openStream();
			byte[] buf = new byte[BUFFER_SIZE];
			int length = -1;
			baos = new ByteArrayOutputStream();
			while ((length = is.read(buf)) != -1) {
				baos.write(buf, 0, length);
			}
			baos.flush();
			String jsonString = baos.toString();
			location = getEnAddress(jsonString);
			if(!TextUtils.isEmpty(location)){
				//保存到本地数据库
				LocationEntity.saveLocationEntity(context, ip, location);
			}
			return location;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	//解析中文地址
	private static String getZhAddress(String jsonString) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// Only status 0 yields an address. A missing key or a body that is not JSON is caught
			// and gives null.
			int status = jsonObj.getInt(KEY_STATUS);
			if(status == 0){
				String address = jsonObj.getString(KEY_ADDRESS);
				if(!TextUtils.isEmpty(address)){
					// A pipe-separated address with at least three parts keeps its second and
					// third parts, so "A|B|C|D" gives "B · C". Shorter addresses are returned
					// whole.
					String[] strs = address.split("\\|");
					if(strs != null && strs.length > 2){
						return strs[1] + " · " + strs[2];
					}
				}
				return address;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//解析英文地址
	private static String getEnAddress(String jsonString) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			String status = jsonObj.getString(KEY_STATUS);
			// With more than one result the second-to-last is used, so five results pick index 3,
			// and with exactly one result index 0 is used. An empty array falls through to null,
			// and a missing array throws inside the try, which also gives null.
			if(status.equals("OK")){
				JSONArray jsonResults = jsonObj.optJSONArray(KEY_RESULT);
				int length = jsonResults.length();
				if(length > 1){
					jsonObj = jsonResults.getJSONObject(length-2);
					String address = jsonObj.getString(KEY_FORMATTED_ADDRESS);
					return address;
				}else if(length > 0){
					jsonObj = jsonResults.getJSONObject(0);
					String address = jsonObj.getString(KEY_FORMATTED_ADDRESS);
					return address;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This is an inner, non-static class, so it needs an enclosing LocationUtils instance. The
	 * constructor tags the view with the device ID, so a finished task can tell whether the view
	 * now shows another device.
	 */
	public class LocationAsyncTask extends AsyncTask<Void, Void, String>{
		private TextView mLocationTv;
		private String mDeviceId;
		private String mIpAddress;
		private String mPoint;
		public LocationAsyncTask(TextView locationTv, String deviceId, String ipAddress, String point){
			mLocationTv = locationTv;
			mDeviceId = deviceId;
			mIpAddress = ipAddress;
			mPoint = point;
			mLocationTv.setTag(mDeviceId);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The IP lookup runs first, and the coordinate lookup is only a fallback when it
			// returns null or empty. Both use the application instance as context rather than the
			// view's context.
			String location = LocationUtils.getLocationByIP(App.getInstance_2(), mIpAddress);
			if(TextUtils.isEmpty(location)){
				location = LocationUtils.getLocationByPoint(App.getInstance_2(), mIpAddress, mPoint);
			}
			return location;
		}
		
		@Override
		protected void onPostExecute(String location) {
            super.onPostExecute(location);
            //检测视图是否被复用
            if(mLocationTv != null && mLocationTv.getTag().equals(mDeviceId)){
            	// A null or empty result shows the unknown-location string instead of blank text.
            	if(TextUtils.isEmpty(location)){
                	mLocationTv.setText(R.string.unknow_location);
                }else{
                	mLocationTv.setText(location);
                }
            }
        }
	}

	public static void setLocation(TextView locationTv, String deviceId,
			String thirdIp, String position) {
		// Each call starts a new task and retags the view, so an earlier task for a different
		// device on the same view finds a changed tag and leaves the text alone.
		new LocationUtils().new LocationAsyncTask(locationTv, deviceId, thirdIp, position).execute();
	}
}
