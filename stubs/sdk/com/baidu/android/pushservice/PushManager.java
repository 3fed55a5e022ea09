package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the push SDK, which no registry serves: only the member the app calls. startWork
 * binds at once: it hands a user id and a channel id, made on the first call and kept for the
 * install, to the app's push receiver as a broadcast limited to the app's package, with action
 * ACTION_BIND and String extras EXTRA_USER_ID and EXTRA_CHANNEL_ID. When the user opens the
 * notification of a pushed message, the SDK sends the receiver ACTION_NOTIFICATION_CLICK with the
 * message's custom content (for this app its flag) as String extra EXTRA_CUSTOM_CONTENT. Nothing is
 * pushed from outside here, so only a test sends that broadcast.
 */
public class PushManager {
    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        if (!sp.contains(EXTRA_USER_ID)) {
            SecureRandom random = new SecureRandom();
            sp.edit().putString(EXTRA_USER_ID, String.valueOf(Math.abs(random.nextLong())))
                    .putString(EXTRA_CHANNEL_ID, String.valueOf(Math.abs(random.nextLong()))).commit();
        }
        Intent intent = new Intent(ACTION_BIND);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_USER_ID, sp.getString(EXTRA_USER_ID, null));
        intent.putExtra(EXTRA_CHANNEL_ID, sp.getString(EXTRA_CHANNEL_ID, null));
        context.sendBroadcast(intent);
    }
}
