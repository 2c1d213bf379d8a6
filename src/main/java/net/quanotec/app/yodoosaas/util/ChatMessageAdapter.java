/*
 * Supplies the row logic for a chat message list. It keeps an array snapshot of one SDK
 * conversation, maps each message to one of 24 view types, inflates and binds a row layout, and
 * passes content drawing to a MessageRenderer. Its getCount, getItem, getItemViewType,
 * getViewTypeCount and getView mirror BaseAdapter's methods, and new data is announced through the
 * adapter given to the constructor. Reloads and scrolls go through a Handler that calls back into
 * this object: what 0 reads every message on a background thread and swaps the array on the UI
 * thread, while what 1 and what 2 scroll the list. Rows also show read state taken from the
 * activity's last read snapshot, and received single-chat messages are acked here.
 */
package net.quanotec.app.yodoosaas.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Type;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.wilddog.client.DataSnapshot;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.activity.ChatActivity;
import net.quanotec.app.yodoosaas.activity.ChatUsersActivity;
import net.quanotec.app.yodoosaas.activity.DialogActivity;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;

public class ChatMessageAdapter implements Callback {

    // reference to conversation object in chatsdk
    private EMConversation conversation;
    /**
     * Starts empty, so the count is 0 until the first load. loadMessages replaces the whole array
     * on the UI thread rather than changing it in place, and the renderer is handed the same
     * array.
     */
    private EMMessage[] messages = new EMMessage[0];
    private ChatActivity activity;
    private LayoutInflater inflater;
    private MessageRenderer renderer;
    private BaseAdapter adapter;
    /**
     * Handler(Callback) binds to the looper of the thread that builds the adapter. Reload and
     * scroll requests are queued here and handled in handleMessage in the order they were sent.
     */
    private Handler handler = new Handler(this);

    public ChatMessageAdapter(final ChatActivity activity, String username,
                              BaseAdapter adapter) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.adapter = adapter;
        // The conversation is fetched once by username. No messages are read until a reload is
        // requested.
        this.conversation = EMChatManager.getInstance().getConversation(username);
        this.renderer = new MessageRenderer(activity, username, adapter);
    }

    /**
     * Returns a type from 0 to 23 that must match the layout inflateRow picks. For example, a
     * received image gives 5 and a sent one gives 2; a sent voice message gives 6. A position at
     * or past the end, or a message type not listed, gives -1.
     */
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);

        // no message at this position
        if (message == null) {
            return -1;
        }

        switch (message.getType()) {
            case TXT:
                // Text messages split into several layouts by attribute flags, so their type is
                // resolved separately.
                return getMessageViewType(message);

            case IMAGE:
                return message.direct == Direct.RECEIVE ? 5
                        : 2;

            case LOCATION:
                return message.direct == Direct.RECEIVE ? 4
                        : 3;

            case VOICE:
                return message.direct == Direct.RECEIVE ? 7
                        : 6;

            case VIDEO:
                return message.direct == Direct.RECEIVE ? 9
                        : 8;

            case FILE:
                return message.direct == Direct.RECEIVE ? 11
                        : 10;

            case CMD:
                // Command messages have no direction, so their type depends only on the action.
                return getCmdViewType(message);

            default:
                return -1;
        }

    }

    /**
     * 文本消息
     */
    public int getMessageViewType(EMMessage message) {
        if (message.getBooleanAttribute("is_voice_call", false))
            return message.direct == Direct.RECEIVE ? 13
                    : 12;
        else if (message.getBooleanAttribute("is_video_call", false))
            return message.direct == Direct.RECEIVE ? 15
                    : 14;
        else if(((AppSession) AppController.getSession()).isMenuMessage(message))
            return message.direct == Direct.RECEIVE ? 17 : 16;
        else if(UserCache.isIndianaMessage(message))
            return message.direct == Direct.RECEIVE ? 19 : 18;
        else if(UserCache.isAffairsMessage(message)){
            // Affairs messages get type 23 in both directions, matching the single layout
            // inflateRow uses for them.
            return  23;
        }
        return message.direct == Direct.RECEIVE ? 0 : 1;
    }

    /**
     * 命令消息
     */
    public int getCmdViewType(EMMessage message) {
        // The cast assumes every CMD message carries a CmdMessageBody.
        CmdMessageBody cmd = (CmdMessageBody) message.getBody();
        switch (cmd.action) {
            // Only a group-name change (21) and an owner change (22) get their own type. The
            // member actions and every unknown action all map to 20.
            case "MODIFY_GROUP_NAME": {
                return 21;
            }
            case "MODIFY_GROUP_OWNER": {
                return 22;
            }
            case "GROUP_ADD_MEMBER":
            case "GROUP_REMOVE_MEMBER":
            case "GROUP_INVITER_JOIN":
            case "GROUP_MEMBER_QUIT":{
                return 20;
            }
            default: {
                return 20;
            }
        } // end switch
    }


    /**
     * Chooses the layout with the same branches as getItemViewType, so each view type always has
     * one layout. Inflating with a null parent is why the InflateParams lint warning is
     * suppressed.
     */
    @SuppressLint("InflateParams")
    public View inflateRow(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_picture, null) : inflater.inflate(
                        R.layout.row_sent_picture, null);
            case LOCATION:
                return message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_location, null) : inflater.inflate(
                        R.layout.row_sent_location, null);
            case VOICE:
                return message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_voice, null) : inflater.inflate(
                        R.layout.row_sent_voice, null);
            case VIDEO:
                return message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_video, null) : inflater.inflate(
                        R.layout.row_sent_video, null);
            case FILE:
                return message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_file, null) : inflater.inflate(
                        R.layout.row_sent_file, null);
            // Both directions use the same withdraw layout.
            case CMD: //无方向
                return message.direct == Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_message_withdraw, null) : inflater.inflate(
                        R.layout.row_message_withdraw, null);
            default: // TEXT, others
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return message.direct == Direct.RECEIVE ? inflater.inflate(
                            R.layout.row_received_voice_call, null) : inflater.inflate(
                            R.layout.row_sent_voice_call, null);
                } else if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct == Direct.RECEIVE ? inflater.inflate(
                            R.layout.row_received_video_call, null) : inflater.inflate(
                            R.layout.row_sent_video_call, null);
                } else if (((AppSession)AppController.getSession()).isMenuMessage(message)) {
                    // A sent menu message falls back to the plain sent-text layout.
                    return message.direct == Direct.RECEIVE ? inflater.inflate(
                            R.layout.row_received_menu, null) : inflater.inflate(
                            R.layout.row_sent_message, null);
                } else if(UserCache.isIndianaMessage(message)){
                    return message.direct == Direct.RECEIVE ?
                            inflater.inflate(R.layout.row_received_indiana, null)
                                    : inflater.inflate(R.layout.row_sent_indiana, null);
                } else if(UserCache.isAffairsMessage(message)) {
                    // A single layout serves both directions, matching the single view type 23.
                    return inflater.inflate(R.layout.view_work_chat_message, null);
                } else {
                    return message.direct == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message, null)
                            : inflater.inflate(R.layout.row_sent_message, null);
                }
        }
    }

    /**
     * 替代每条消息的显示界面，加载中，已读，发送时间等等
     */
    @SuppressLint("CutPasteId")
    public View getView(int position, View convertView) {
        // position must be below getCount, because the message is used without a null check.
        final EMMessage message = getItem(position);
        ChatType chatType = message.getChatType();
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflateRow(message);
            bindViews(message, convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Layouts without a sending progress view leave this field null.
        if(holder.progress!=null){
            holder.progress.setColorSchemeResources(
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            holder.progress.setCircleBackgroundEnabled(false);
            holder.progress.setShowProgressText(false);
            holder.progress.setShowArrow(false);
        }

        // 群里面显示发送者
        if(chatType==ChatType.GroupChat&&message.direct == Direct.RECEIVE){
            if(holder.userId!=null){
                // The user is looked up by the sender's id, and the result is used without a null
                // check.
                User user = UserManager.getInstance(activity).getUser(message.getFrom());
                holder.userId.setText(user.getRemark());
                holder.userId.setVisibility(View.VISIBLE);
            }
        }else{
            if(holder.userId!=null){
                holder.userId.setVisibility(View.GONE);
            }
        }

        //是否发送已读回执
        if (chatType != ChatType.GroupChat && message.direct == Direct.SEND) {
            bindSingleAck(message, convertView, holder);//（自己发）单聊
        } else {
            ackMessage(chatType, message);//有别人发，给别人已读回执
        }
        // Sent group messages show how many members have not read them yet.
        if (chatType == ChatType.GroupChat && message.direct == Direct.SEND) {
            bindGroupAck(message, convertView, holder);//（自己发）群里面已读回执展示
        }

        // 这里是列表头像赋值
        loadAvatar(message, holder.avatar);

        // 加载每条消息的内容
        bindContent(message, holder, convertView, position);

        // 点击事件
        bindClickListeners(message, convertView, position, holder);

        /**************** 定义时间粒度 *****************/
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        // The first row always shows its time. Later rows hide it when DateUtil.isCloseInTime
        // judges it close to the previous message's time. They show it otherwise, or when the
        // previous item is missing.
        if (position == 0) {
            timestamp.setText(DateUtil.formatTimestamp(new Date(message.getMsgTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            long thisTimeMills = message.getMsgTime();         // now this messages
            EMMessage beforeMsg = getItem(position - 1);       // before message
            if (beforeMsg != null) {
                long beforeTimeMills = beforeMsg.getMsgTime();
                if (DateUtil.isCloseInTime(thisTimeMills, beforeTimeMills)) {
                    timestamp.setVisibility(View.GONE);
                } else {
                    timestamp.setText(DateUtil.formatTimestamp(new Date(message.getMsgTime())));
                    timestamp.setVisibility(View.VISIBLE);
                }
            } else {
                timestamp.setText(DateUtil.formatTimestamp(new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * On sent rows, tapping the status icon opens the resend dialog for that message and position.
     * On received rows, a long press on the avatar mentions the sender through the activity.
     * Listeners are set again on every bind, so a recycled row always acts on its current message.
     */
    private void bindClickListeners(final EMMessage message, View convertView, final int position,
                                    ViewHolder holder) {
        if (message.direct == Direct.SEND) {
            // Every sent layout is expected to contain msg_status, because the lookup result is
            // used directly.
            convertView.findViewById(R.id.msg_status).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResendDialog(message, position);
                }
            });
        }
        else {    //（别人的消息）头像长按
            if (holder.avatar != null) {
                holder.avatar.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (message.direct == Direct.RECEIVE){
                            activity.mentionUser(message);
                        }
                        return true;
                    }
                });
            }
        }
    }


    /**
     * Fills the holder once, right after inflation. Which fields are set depends on the message
     * type, and the rest stay null; later code checks some of them for null. The flag-dependent
     * fields (call icon, indiana and affairs views) are looked up only when the message that first
     * filled the row has that flag.
     */
    private void bindViews(EMMessage message, View convertView, final ViewHolder holder) {

        switch (message.getType()) {

            case TXT: {
                holder.progress = (CircleProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.text = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);

                // Call rows add the call icon. The content text view is looked up again with the
                // same id.
                if (message.getBooleanAttribute("is_voice_call", false)
                        || message.getBooleanAttribute("is_video_call", false)) {
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_call_icon);
                    holder.text = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                }

                if (UserCache.isIndianaMessage(message)) {
                    holder.indianaName = (TextView) convertView.findViewById(R.id.indiana_name);
                    holder.indianaAvatar = (ImageView) convertView.findViewById(R.id.indiana_avatar);
                    holder.indianaLayout = (LinearLayout) convertView.findViewById(R.id.ll_indiana);
                }
                if (UserCache.isAffairsMessage(message)) {//消息在工作间的身份
                    holder.menuAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    holder.menuTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.menuDescription = (TextView) convertView.findViewById(R.id.tv_sub_msg);
                }
                break;
            }


            case IMAGE: {
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.text = (TextView) convertView.findViewById(R.id.percentage);
                // The image and video progress bars use an id from the com.cyvelix.library
                // resources instead of the app's own R.
                holder.progress = (CircleProgressBar) convertView.findViewById(com.cyvelix.library.R.id.progressBar);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                break;
            }

            case LOCATION: {
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.text = (TextView) convertView.findViewById(R.id.tv_location);
                holder.progress = (CircleProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                break;
            }

            case VOICE: {
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.text = (TextView) convertView.findViewById(R.id.tv_length);
                holder.progress = (CircleProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                holder.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
                // Kept as a plain View, since only the voice container itself is needed.
                holder.voiceLayout = convertView.findViewById(R.id.rl_voice);
                break;
            }

            case VIDEO: {
                holder.icon = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.text = (TextView) convertView.findViewById(R.id.percentage);
                holder.progress = (CircleProgressBar) convertView.findViewById(com.cyvelix.library.R.id.progressBar);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.sizeText = (TextView) convertView.findViewById(R.id.chatting_size_iv);
                holder.lengthText = (TextView) convertView.findViewById(R.id.chatting_length_iv);
                holder.statusButton = (ImageView) convertView.findViewById(R.id.chatting_status_btn);
                holder.statusContainer = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                break;
            }

            case FILE: {
                holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.iv_file_type);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.fileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                holder.progress = (CircleProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.fileState = (TextView) convertView.findViewById(R.id.tv_file_state);
                holder.fileContainer = (LinearLayout) convertView.findViewById(R.id.ll_file_container);
                holder.text = (TextView) convertView.findViewById(R.id.percentage);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                break;
            }

            case CMD: {
                holder.progress = (CircleProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.text = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                holder.withdrawText = (TextView) convertView.findViewById(R.id.withdraw);
                break;
            }

            default:
                break;
        } // end switch
    }


    /**
     * Sends a read ack only for a single-chat text or location message that is not a voice call
     * and has not been acked yet. It then sets isAcked so later redraws skip the call. If the SDK
     * call throws, the stack trace is printed, isAcked stays false, and the next bind of that row
     * tries again.
     */
    private void ackMessage(ChatType chatType, EMMessage message) {
        boolean isSentBack = message.getType() == EMMessage.Type.TXT
                || message.getType() == EMMessage.Type.LOCATION;
        if (isSentBack && !message.isAcked && chatType != ChatType.GroupChat
                && !message.getBooleanAttribute("is_voice_call", false)) {
            String messageSender = message.getFrom();
            String messageId = message.getMsgId();
            try {
                // message not yet acked
                EMChatManager.getInstance().ackMessageRead(messageSender, messageId);
                message.isAcked = true;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * 群聊消息展示
     */
    private void bindGroupAck(EMMessage message, View convertView, ViewHolder holder) {
        // The read entries are keyed by this custom msgId attribute, not by the SDK message id.
        final String msgId = message.getStringAttribute("msgId", null);
        holder.ack = (TextView) convertView.findViewById(R.id.tv_ack);

        // The group is looked up by the message's recipient id and used without a null check.
        final Group group = GroupManager.getInstance(activity).getGroup2(message.getTo());
        int memberCount = group.getUserCount()-1;

        // The label gets the full count first, so that text stays when the checks below hide the
        // label.
        holder.ack.setText(activity.getString(R.string.lable_readed_count, memberCount));
        // Read state is only shown once the send has succeeded and the message has a msgId;
        // otherwise the label is hidden but keeps its space.
        if (holder.ack != null && !TextUtils.isEmpty(msgId) && message.status == EMMessage.Status.SUCCESS) {

            DataSnapshot snapshot = activity.lastSnapshot;
            // 获取已读数量
            long readCount = snapshot == null ? 0 : snapshot.child(msgId).getChildrenCount();
            long count = memberCount - readCount;

            // 所有人均读信息
            if(readCount>=memberCount){
                holder.ack.setText(R.string.lable_all_readed);
                holder.ack.setEnabled(false);
            }
            else {
                holder.ack.setEnabled(true);
                holder.ack.setText(activity.getString(R.string.lable_readed_count, count));
            }
            holder.ack.setVisibility(View.VISIBLE);
        } else {
            holder.ack.setVisibility(View.INVISIBLE);
        }
        // The snapshot is read again at tap time, so the list screen can reflect newer reads than
        // the count on the label. Its value is passed as text, or null when there is no snapshot
        // or entry.
        holder.ack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> allMember = group.getUserIms();
                DataSnapshot snapshot = activity.lastSnapshot;
                Object readValue = snapshot == null ? null : snapshot.child(msgId).getValue(true);
                String reaedMember = readValue == null? null : readValue.toString();
                Bundle bunde = new Bundle();
                bunde.putString("reasUser",reaedMember);
                // The cast requires getUserIms to return an ArrayList.
                ArrayList<String> stringList=(ArrayList<String>) allMember;
                bunde.putStringArrayList("groupUser",stringList);
                activity.openActivity(ChatUsersActivity.class,bunde);
            }
        });
    }

    /**
     * 单聊消息已读回执展示
     */
    private void bindSingleAck(EMMessage message, View convertView, ViewHolder holder) {
        holder.ack = (TextView) convertView.findViewById(R.id.tv_ack);
        holder.delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
        if (holder.ack != null) {
            holder.ack.setVisibility(View.VISIBLE);
            String msgId = message.getStringAttribute("msgId", null);
            if (!TextUtils.isEmpty(msgId) && message.status == EMMessage.Status.SUCCESS) {
                DataSnapshot snapshot = activity.lastSnapshot;
                long readCount = snapshot == null ? 0 : snapshot.child(msgId).getChildrenCount();
                if (readCount > 0) {
                    if (holder.delivered != null) {
                        holder.delivered.setVisibility(View.INVISIBLE);
                    }
                    holder.ack.setText(R.string.lable_status_readed);
                } else {
                    holder.ack.setText(R.string.lable_status_unread);
                    if (holder.delivered != null) {
                        if (message.isDelivered) {
                            holder.delivered.setVisibility(View.VISIBLE);
                        } else {
                            holder.delivered.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                holder.ack.setVisibility(View.INVISIBLE);
            }
        } // end -->>if (holder.ack != null)
    }


    /**
     * 点击重发
     *
     */
    private void showResendDialog(EMMessage message, int position) {

        // 重发对话框的请求码
        int messageType = -1;

        if (message.getType() == Type.TXT) {
            messageType = 5;
        } else if (message.getType() == Type.VOICE) {
            messageType = 6;
        } else if (message.getType() == Type.IMAGE) {
            messageType = 7;
        } else if (message.getType() == Type.LOCATION) {
            messageType = 8;
        } else if (message.getType() == Type.FILE) {
            messageType = 10;
        }else if (message.getType() == Type.VIDEO) {
            messageType = 14;
        }

        if (messageType != -1) {
            Bundle bundle = new Bundle();
            bundle.putString(DialogActivity.DialogExtraKeys.KEY_MESSAGE,
                    activity.getString(R.string.confirm_resend));
            bundle.putBoolean(DialogActivity.DialogExtraKeys.KEY_CANCELABLE, true);
            bundle.putInt(DialogActivity.DialogExtraKeys.KEY_POSITION, position);
            activity.openActivity(DialogActivity.class, bundle, messageType);
        }
    }

    /**
     * 加载每条消息的内容， 重点
     */
    private void bindContent(EMMessage message, ViewHolder holder, View convertView, int position) {

        switch (message.getType()) {
            case TXT:
                if (message.getBooleanAttribute("is_voice_call", false)
                        || message.getBooleanAttribute("is_video_call", false)) {
                    renderer.renderCall(message, holder, position);
                } else if (((AppSession) AppController.getSession()).isMenuMessage(message)) {
                    renderer.renderMenu(message, holder, position);
                } else if(UserCache.isIndianaMessage(message)) {
                    renderer.renderIndiana(message, holder, position);
                } else if(UserCache.isAffairsMessage(message)){
                    renderer.renderWorkChat(message, holder, convertView);
                }else {
                    renderer.renderText(message, holder, position);
                }
                break;
            case IMAGE:
                renderer.renderImage(message, holder, position, convertView);
                break;
            case LOCATION:
                renderer.renderLocation(message, holder, position, convertView);
                break;
            case VOICE:
                renderer.renderVoice(message, holder, position, convertView);
                break;
            case VIDEO:
                renderer.renderVideo(message, holder, position, convertView);
                break;
            case FILE:
                renderer.renderFile(message, holder, position, convertView);
                break;
            case CMD: //撤回消息
                renderer.renderCmd(message, holder, position, convertView);
                break;
            default:
                break;
        }

    }

    /**
     * 头像设定
     */
    private void loadAvatar(EMMessage message, ImageView imageView) {
        if (imageView != null) {
            // Scale type and padding are reset on every bind, so a recycled view never keeps
            // earlier values.
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setPadding(0, 0, 0, 0);
            if (message.direct == Direct.SEND) {
                AvatarLoader.showAvatarById(activity, EMChatManager.getInstance().getCurrentUser(), imageView);
            } else {
                AvatarLoader.showAvatarById(activity, message.getFrom(), imageView);
            }
        }
    }


    /**
     * 一次性加载所有消息
     */
    private void loadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post to the UI thread happens inside this class-wide lock, so overlapping
                // loads post their swaps in the order they took the lock.
                synchronized (ChatMessageAdapter.class) {
                    final List<EMMessage> datas = conversation.getAllMessages();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new array is built from the list each time, so rows already bound
                            // keep pointing at the previous array's messages until they are bound
                            // again.
                            messages = datas.toArray(new EMMessage[datas.size()]);
                            renderer.setMessages(messages);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();


    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // load messages
            case 0:
                loadMessages();
                break;
            // focus on last msg
            case 1:
                final ListView listView = activity.getChatListView();
                // 滚动到当前位置
                if (messages.length != 0)
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(listView.getBottom());
                        }
                    }, 500);

                break;

            case 2:
                // arg1 is read here, before the message is recycled, and kept in the runnable.
                final int position = msg.arg1;
                final ListView listView2 = activity.getChatListView();
                listView2.post(new Runnable() {
                    @Override
                    public void run() {
                        listView2.setSelection(position);
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Must stay one more than the largest type getItemViewType returns (23), so adding a type
     * means raising this.
     */
    public int getViewTypeCount() {
        return 24;
    }

    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    /**
     * Returns null for a position at or past the end, which getItemViewType and the timestamp step
     * both handle.
     */
    public EMMessage getItem(int position) {
        if (messages != null && position < messages.length) {
            return messages[position];
        }
        return null;
    }

    /**
     * Skips queuing when a load is already pending, so a burst of requests turns into one load.
     * The reload-and-scroll methods always queue a new one.
     */
    public void requestReload() {
        if (handler.hasMessages(0))
            return;
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);
    }

    public void reloadAndScroll() {
        // Queues a load followed by a scroll to the end, handled in that order.
        handler.sendMessage(handler.obtainMessage(0));
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Queues a load followed by a scroll to position i. Like the scroll above, it may run against
     * the old array if the background load has not finished yet.
     */
    public void reloadAndScrollTo(int i) {
        handler.sendMessage(handler.obtainMessage(0));
        Message num = handler.obtainMessage(2);
        num.arg1 = i;
        handler.sendMessage(num);
    }


    /**
     * Holds the child views looked up once for each inflated row. Any field the layout lacks stays
     * null. Which fields are set depends on the message that first filled the row, not on later
     * messages bound to it.
     */
    static class ViewHolder {
        ImageView icon;
        ImageView statusIcon;
        TextView text;
        TextView ack;
        TextView delivered;
        TextView titleText;

        View voiceLayout;
        ImageView unreadIcon;

        LinearLayout layout;

        ImageView avatar;
        CircleProgressBar progress;

        TextView sizeText;
        TextView lengthText;
        ImageView statusButton;
        LinearLayout statusContainer;

        // userId
        TextView userId;

        ImageView fileTypeIcon;
        TextView fileName;
        TextView fileSize;
        TextView fileState;
        LinearLayout fileContainer;

        TextView withdrawText;

        ImageView menuAvatar;
        TextView menuTitle;
        TextView menuDescription;

        LinearLayout indianaLayout;
        TextView indianaName;
        ImageView indianaAvatar;
    } // end ViewHolder

}
