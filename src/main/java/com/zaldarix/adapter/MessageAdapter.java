/*
 * Feeds a ListView of chat messages and picks one of three row layouts for each message. Messages
 * not from the visitor get the left text row, visitor messages with an upload get the file row,
 * and other visitor messages get the right text row. Rows are inflated by layout name through
 * ResourceIDFinder. Each holder constructor must store itself as the row's tag, which getView then
 * reads back to bind the message, its position and the message before it.
 */
package com.zaldarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvelix.utils.ResourceIDFinder;
import com.zaldarix.adapter.viewholder.AIMessageSendHolder;
import com.zaldarix.adapter.viewholder.FileHolder;
import com.zaldarix.adapter.viewholder.TextReceiveHolder;
import com.zaldarix.model.IMMessage;

import java.util.List;

/**
 * 对话消息列表：本用户发送的文本、本用户发送的文件、收到的消息（客服或机器人）
 */
public class MessageAdapter extends BaseAdapter {

    private static final int TYPE_TEXT_SEND = 0;
    private static final int TYPE_FILE_SEND = 1;
    private static final int TYPE_RECEIVE = 2;

    private Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list show up after
     * notifyDataSetChanged.
     */
    private List<IMMessage> messages;

    public MessageAdapter(Context context, List<IMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants so that ListView recycles a row only into the same
        // kind of layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = getItem(position);
        if (!message.isFromVisitor()) {
            return TYPE_RECEIVE;
        }
        return message.getUpload() != null ? TYPE_FILE_SEND : TYPE_TEXT_SEND;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = getItem(position);
        // Null for the first row, so every bindData must accept a null previous message.
        IMMessage pre = position > 0 ? getItem(position - 1) : null;
        // A non-null convertView always has the same view type, so its tag is already the matching
        // holder and the cast succeeds.
        switch (getItemViewType(position)) {
            case TYPE_FILE_SEND: {
                if (convertView == null) {
                    convertView = inflate("kf5_message_item_with_file_right", parent);
                    new FileHolder(convertView);
                }
                ((FileHolder) convertView.getTag()).bindData(message, position, pre);
                break;
            }
            case TYPE_TEXT_SEND: {
                if (convertView == null) {
                    convertView = inflate("kf5_message_item_with_text_right", parent);
                    new AIMessageSendHolder(convertView);
                }
                ((AIMessageSendHolder) convertView.getTag()).bindData(message, position, pre);
                break;
            }
            default: {
                if (convertView == null) {
                    convertView = inflate("kf5_message_item_with_text_left", parent);
                    new TextReceiveHolder(convertView);
                }
                ((TextReceiveHolder) convertView.getTag()).bindData(message, position, pre);
                break;
            }
        }
        return convertView;
    }

    private View inflate(String layoutName, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID(layoutName), parent, false);
    }
}
