package com.baidu.bshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.bshop.utils.SPUtil;

/**
 * The push receiver the manifest registers. It keeps the binding that PushManager.startWork hands
 * it (the auto sign-in sends the channel id), and for an opened notification keeps the flag that
 * MainActivity.dealPush reads ("1" customer service, "2" the messages) and brings MainActivity up.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_BIND.equals(intent.getAction())) {
            SPUtil.setCloudPushData(context, intent.getStringExtra(PushManager.EXTRA_USER_ID),
                    intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID));
        } else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            SPUtil.setPush(context, intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
            Intent main = new Intent(context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(main);
        }
    }
}
