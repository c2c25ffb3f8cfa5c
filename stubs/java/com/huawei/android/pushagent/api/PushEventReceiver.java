// Stand-in for the Huawei push SDK's com.huawei.android.pushagent.api.PushEventReceiver: turns the agent's broadcasts into onToken / onPushMsg.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/**
 * Calls onToken for a registration broadcast that carries a token and onPushMsg for a receive
 * broadcast that carries data; both hooks do nothing here.
 */
public class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    static final String EXTRA_DEVICE_TOKEN = "device_token";
    static final String EXTRA_MSG_DATA = "msg_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        byte[] token = intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN);
        if (ACTION_REGISTRATION.equals(intent.getAction()) && token != null) {
            onToken(context, new String(token, StandardCharsets.UTF_8), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG_DATA);
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }
}
