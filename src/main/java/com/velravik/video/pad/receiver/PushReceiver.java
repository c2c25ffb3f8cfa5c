/*
 * Handles push-service callbacks by storing the registration token on the App singleton and in
 * shared preferences, and by turning incoming push payloads into an in-app broadcast. Payloads are
 * acted on only when the App's login status equals the AUTHOR constant. The UTF-8 JSON body must
 * carry device_id and msg_type, and both are forwarded as extras.
 */
package com.velravik.video.pad.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.velravik.common.utils.LogUtil;
import com.velravik.video.pad.App;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends PushEventReceiver {

    /**
     * Name of the preferences file; KEY_TOKEN is the key inside it that holds the token.
     */
    public static final String KEY_PUSH = "com.velravik.video.pap.key_push";
    public static final String KEY_TOKEN = "com.velravik.video.pad.key_token";

    public PushReceiver() {

    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        LogUtil.d("Push Token:" + token);
        App.getInstance_2().setPushToken(token);

        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before returning.
        SharedPreferences sp = context.getSharedPreferences(KEY_PUSH, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        boolean ret = false;

        Log.d("Test", "onPushMsg" + App.getInstance_2().getLoginStatus());
        Log.d("Test", "ConfigManager.TYPE_LOGIN_AUTHOR = com.velravik.video.pad.AUTHOR");
        // The result is true whenever the status matches, even if decoding or parsing failed
        // below.
        if ("com.velravik.video.pad.AUTHOR".equals(App.getInstance_2().getLoginStatus())) {
            try {
                String text = new String(msg, "utf-8");
                LogUtil.d("PushMicrokernel", "Push Message: " + text);
                if (!TextUtils.isEmpty(text)) {
                    JSONObject obj = new JSONObject(text);
                    // A missing field makes getString or getInt throw JSONException, which is only
                    // printed, so no broadcast is sent.
                    String deviceId = obj.getString("device_id");
                    int msgType = obj.getInt("msg_type");

                    if (!TextUtils.isEmpty(deviceId)) {
                        Intent intent = new Intent("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE");
                        // Setting the package limits delivery to receivers inside this app.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("com.velravik.video.pad.extra.MSG_TYPE", msgType);
                        intent.putExtra("com.velravik.video.pad.DEVICE_ID", deviceId);
                        context.sendBroadcast(intent);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Message handled while logged in
            ret = true;
        }
        return ret;
    }
}
