// Stand-in for the Huawei push agent behind com.huawei.android.pushagent.api.PushManager: hands out a token and delivers messages as the agent's broadcasts.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "stub_push_agent";
    private static final String KEY_TOKEN = "token";

    /** The agent answers with this app's token, made on the first request and kept after. */
    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        Intent intent = new Intent(PushEventReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushEventReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }

    /** Delivers a push message to the app the way the agent does; not part of the real SDK. */
    public static void deliverMessage(Context context, byte[] msg) {
        Intent intent = new Intent(PushEventReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushEventReceiver.EXTRA_MSG_DATA, msg);
        context.sendBroadcast(intent);
    }
}
