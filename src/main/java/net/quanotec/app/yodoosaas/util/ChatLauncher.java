/*
 * Opens the chat screen for a one-to-one or group conversation through the base activity's
 * openActivity call. Each public overload passes its missing arguments as null to the
 * five-argument startForwardChat. That method copies any caller bundle and adds the forward
 * message id, which stays null when nothing is forwarded. For ChatType.Chat it stores the target
 * id as "easemobId" with chatType 1; for any other type it stores "groupId" with chatType 2.
 */
package net.quanotec.app.yodoosaas.util;

import android.os.Bundle;

import com.easemob.chat.EMMessage.ChatType;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.activity.ChatActivity;

public class ChatLauncher {

    /**
     * =========================================================================
     *           Launch Utilities
     * =========================================================================
     */

    /**
     * 启动聊天窗口
     */
    public static void startChat(
            QuanotecBaseActivity activity, Bundle bundle, String username, ChatType type) {
        startForwardChat(activity, bundle, null, username, type);
    }

    /**
     * 启动聊天
     */
    public static void startChat(QuanotecBaseActivity activity, String username, ChatType type) {
        startForwardChat(activity, null, null, username, type);
    }

    /**
     * 转发消息
     */
    public static void startForwardChat(QuanotecBaseActivity activity,
                                        String forwardMsgId, String username, ChatType type) {
        startForwardChat(activity, null, forwardMsgId, username, type);
    }

    /**
     * 转发消息
     *
     */
    public static void startForwardChat(QuanotecBaseActivity activity, Bundle bundle,
                                        String forwardMsgId, String username, ChatType type) {
        // Copying means the keys below never change the caller's own bundle; a null bundle simply
        // starts empty.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putString("forward_msg_id", forwardMsgId);
        if(type== ChatType.Chat){
            args.putString("easemobId", username);
            args.putInt("chatType", 1);
        } else {
            args.putString("groupId", username);
            args.putInt("chatType", 2);
        }
        activity.openActivity(ChatActivity.class, args);
    } // end startForwardChat

}
