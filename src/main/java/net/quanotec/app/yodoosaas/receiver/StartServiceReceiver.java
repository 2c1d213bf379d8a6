/*
 * Refreshes push registration through PushRegistry on any broadcast, but only while the chat
 * client reports a logged-in user.
 */
package net.quanotec.app.yodoosaas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChat;

import net.quanotec.app.yodoosaas.controller.PushRegistry;

public class StartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (EMChat.getInstance().isLoggedIn()) {
            PushRegistry.getInstance(context).refresh(false);
        }
    }
}
