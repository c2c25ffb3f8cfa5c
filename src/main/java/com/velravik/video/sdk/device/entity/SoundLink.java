package com.velravik.video.sdk.device.entity;

import android.os.Handler;
import android.os.Looper;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.device.constant.WifiEnctype;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wi-Fi setup by sound: the settings become a WAV tone for the camera; the camera's reply tone
 * heard by the microphone (at RATE, as the set-up screen records it) is "OK" (settings taken) or
 * "ID:<device id>". The listener hears of it on the main thread.
 */
public class SoundLink {
    private static final int RATE = 44100;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private OnSoundLinkDecodeListener listener;
    private ByteArrayOutputStream heard;

    public enum DecodeState {
        IDLE, DECODE
    }

    public interface OnSoundLinkDecodeListener {
        void onReceiveWifiSettingSuccess();

        void onReceiveError();

        void onReceiveDeviceId(String deviceId);
    }

    public void encodeWifiSetting(String ssid, WifiEnctype enctype, String password, String wavPath) {
        encodeWifiSetting(ssid, enctype, password, null, null, null, null, null, wavPath);
    }

    public void encodeWifiSetting(String ssid, WifiEnctype enctype, String password, String ip, String netmask,
            String gateway, String dns1, String dns2, String wavPath) {
        try {
            DanaDevSession.soundLinkEncode(wavPath, ssid, password, String.valueOf(enctype), ip, netmask, gateway,
                    dns1, dns2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void decodeInit(OnSoundLinkDecodeListener listener) {
        this.listener = listener;
        heard = new ByteArrayOutputStream();
    }

    /** Gathers microphone PCM while a tone sounds; when it ends, decodes the tone. */
    public synchronized DecodeState decode(byte[] pcm) {
        if (heard == null) {
            return DecodeState.IDLE;
        }
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8)));
        }
        if (peak >= 1000) {
            heard.write(pcm, 0, pcm.length);
            return DecodeState.DECODE;
        }
        if (heard.size() > 0) {
            String text = DanaDevSession.soundLinkDecode(heard.toByteArray(), RATE);
            final String reply = text == null ? "" : text.split("\t")[0];
            final OnSoundLinkDecodeListener to = listener;
            heard.reset();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (reply.equals("OK")) {
                        to.onReceiveWifiSettingSuccess();
                    } else if (reply.startsWith("ID:")) {
                        to.onReceiveDeviceId(reply.substring(3));
                    } else {
                        to.onReceiveError();
                    }
                }
            });
        }
        return DecodeState.IDLE;
    }

    public synchronized void decodeUninit() {
        listener = null;
        heard = null;
    }
}
