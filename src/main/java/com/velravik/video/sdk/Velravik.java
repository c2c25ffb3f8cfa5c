/*
 * Sets up the SDK process-wide from a context and an ApiType, and keeps everything in static
 * fields. It stores the application context, resets the Session domain, starts the native
 * DanaDevSession, registers a receiver for connectivity and Wi-Fi broadcasts, and holds a Wi-Fi
 * multicast lock. The receiver writes the latest Wi-Fi, mobile and Ethernet states into shared
 * static fields. It calls Session.initDomain again when a change leaves some network connected.
 * initialize must run before any member that relies on the context, and exit reverses the setup.
 */
package com.velravik.video.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.platform.constant.ApiType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.utils.DanaLog;

public class Velravik {

	private static Context context;
	private static ApiType apiType;
	private static NetworkStateReceiver networkStateReceiver;

	private static WifiManager.MulticastLock multicastLock;
	private static NetworkInfo.State wifiState;
	private static NetworkInfo.State mobileState;
	private static NetworkInfo.State ethernetState;

	public static void initialize(Context context) {
		initialize(context, ApiType.VIDEO);
	}

	public static void initialize(Context context, ApiType apiType) {
		DanaLog.d("initialize");
		if (context == null || apiType == null) {
			throw new IllegalArgumentException("Velravik initialize context or apiType is null");
		} else {
			// A repeat call with the same ApiType does nothing, so its context argument is
			// ignored; a different type tears down the receiver and lock and builds them again.
			if (Velravik.apiType != apiType) {
				// Runs before the context is replaced because unRegistReceiver unregisters through
				// the stored context, which is the one that registered the receiver.
				unRegistReceiver();
				if (multicastLock != null) {
					multicastLock.release();
					multicastLock = null;
				}
				// The application context is kept rather than the caller's, so the static field
				// does not hold on to a short-lived component such as an Activity.
				Velravik.context = context.getApplicationContext();
				Velravik.apiType = apiType;
				Session.initDomain();
				DanaDevSession.init();
				// Must follow the context assignment, because the receiver's constructor reads
				// getContext to obtain the ConnectivityManager.
				registReceiver();
				WifiManager wifiManager = (WifiManager) Velravik.context.getSystemService(Context.WIFI_SERVICE);
				multicastLock = wifiManager.createMulticastLock("com.velravik.video.sdk.MULTICAST_LOCK");
				// The lock lets Wi-Fi deliver multicast packets, which Android filters by default;
				// it stays held until exit or a later initialize with another type.
				multicastLock.acquire();
			}
		}

	}

	public static Context getContext() {
		return context;
	}

	public static Session getSession() {
		return Session.getSession();
	}

	public static ApiType getApiType() {
		return apiType;
	}

	public static void exit() {
		DanaLog.d("exit");
		unRegistReceiver();
		DanaDevSession.uninit();
		// Releases the lock taken in initialize, so exit expects initialize to have completed
		// first.
		multicastLock.release();
		multicastLock = null;
		apiType = null;
		context = null;
		System.gc();
	}

	/**
	 * Writes the latest states into Velravik's static fields and keeps its own last snapshot to
	 * detect changes.
	 */
	private static class NetworkStateReceiver extends BroadcastReceiver {
		private NetworkInfo.State lastWifi = null;
		private NetworkInfo.State lastMobile = null;
		private NetworkInfo.State lastEthernet = null;
		private ConnectivityManager manager;

		public NetworkStateReceiver() {
			manager = (ConnectivityManager) Velravik.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
				onReceiveConnectivity();
			} else if (TextUtils.equals(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				onReceiveWifi(intent);
			}

			if (wifiState != null) {
				DanaLog.d("wifiState=" + wifiState.toString());
			}
			if (mobileState != null) {
				DanaLog.d("mobileState=" + mobileState.toString());
			}
			if (ethernetState != null) {
				DanaLog.d("ethernetState=" + ethernetState.toString());
			}

			// The first broadcast after registration only records a baseline snapshot. Later
			// broadcasts act only when some state differs from it; for example, Wi-Fi going from
			// DISCONNECTED to CONNECTED runs Session.initDomain again.
			if (lastWifi == null && lastEthernet == null && lastMobile == null) {
				lastWifi = wifiState;
				lastMobile = mobileState;
				lastEthernet = ethernetState;
			} else if (lastWifi != wifiState || lastEthernet != ethernetState
					|| lastMobile != mobileState) {
				lastWifi = wifiState;
				lastMobile = mobileState;
				lastEthernet = ethernetState;
				// at least one known network is not disconnected
				if ((wifiState != null && NetworkInfo.State.DISCONNECTED != wifiState)
						|| (mobileState != null && NetworkInfo.State.DISCONNECTED != mobileState)
						|| (ethernetState != null && NetworkInfo.State.DISCONNECTED != ethernetState)) {
					// States such as CONNECTING pass the check above but do not trigger
					// initDomain; only a CONNECTED network does.
					if (NetworkInfo.State.CONNECTED == wifiState
							|| NetworkInfo.State.CONNECTED == mobileState
							|| NetworkInfo.State.CONNECTED == ethernetState) {
						DanaLog.d("Wifi或Mobile或Ethernet网络已连接");
						Session.initDomain();
					}
				} else {
					DanaLog.d("网络连接断开");
				}
			}
		}

		/**
		 * Queries each network type; a type that returns no NetworkInfo keeps its previous state
		 * instead of being cleared.
		 */
		private void onReceiveConnectivity() {
			NetworkInfo networkInfo = null;
			networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				mobileState = networkInfo.getState();
			}

			networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null) {
				wifiState = networkInfo.getState();
			}

			networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (networkInfo != null) {
				ethernetState = networkInfo.getState();
			}
		}

		private void onReceiveWifi(Intent intent) {
			Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				NetworkInfo info = (NetworkInfo) networkInfo;
				wifiState = info.getState();
			}
		}
	}

	private static void registReceiver() {
		networkStateReceiver = new NetworkStateReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(networkStateReceiver, filter);
	}

	/**
	 * Clearing the shared states means the next receiver starts from nulls, so its first broadcast
	 * again only sets a baseline.
	 */
	private static void unRegistReceiver() {
		if (networkStateReceiver != null) {
			context.unregisterReceiver(networkStateReceiver);
		}
		networkStateReceiver = null;
		wifiState = null;
		mobileState = null;
		ethernetState = null;
	}
}
