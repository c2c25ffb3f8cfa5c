/*
 * All state is one static sender thread. start and stop share the class lock, and start stops any
 * earlier sender first, so a new start interrupts the previous one. The thread calls
 * DanaDevSession.airLink every 500 ms until it returns non-zero or the deadline passes.
 */
package com.velravik.video.sdk.device.entity;

import android.os.Handler;
import android.os.Looper;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.device.constant.AirLinkResult;
import com.velravik.video.sdk.device.constant.WifiEnctype;

/**
 * Smart-config: keeps sending the Wi-Fi settings to cameras waiting for setup until one takes
 * them, the time runs out or stop() is called. The result reaches the listener on the main thread.
 */
public class AirLink {
    private static Thread sender;

    public interface OnReceiveAirLinkListener {
        void onReceiveAirLinkResult(AirLinkResult result);
    }

    public static void start(String ssid, String password, WifiEnctype enctype, long timeout,
            OnReceiveAirLinkListener listener) {
        // Passes null for all five address settings.
        start(ssid, password, enctype, null, null, null, null, null, timeout, listener);
    }

    public static synchronized void start(final String ssid, final String password, final WifiEnctype enctype,
            final String ip, final String netmask, final String gateway, final String dns1, final String dns2,
            final long timeout, final OnReceiveAirLinkListener listener) {
        stop();
        sender = new Thread() {
            @Override
            public void run() {
                // The deadline is taken when the thread starts; a timeout of zero or less skips
                // the loop and reports TIMEOUT at once.
                long end = System.currentTimeMillis() + timeout;
                AirLinkResult result = AirLinkResult.TIMEOUT;
                while (System.currentTimeMillis() < end && !isInterrupted()) {
                    int n = DanaDevSession.airLink(ssid, password, String.valueOf(enctype), ip, netmask, gateway, dns1, dns2);
                    if (n != 0) {
                        // Positive means SUCCESS and negative means ERROR; zero means try again
                        // after the pause.
                        result = n > 0 ? AirLinkResult.SUCCESS : AirLinkResult.ERROR;
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Sleep clears the interrupt flag, so the check below would miss it;
                        // returning here keeps a stopped sender silent.
                        return;
                    }
                }
                final AirLinkResult r = result;
                if (!isInterrupted() && listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceiveAirLinkResult(r);
                        }
                    });
                }
            }
        };
        sender.start();
    }

    public static synchronized void stop() {
        if (sender != null) {
            // Interrupts without waiting for the thread to finish.
            sender.interrupt();
            sender = null;
        }
    }
}
