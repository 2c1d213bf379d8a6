/*
 * Colours and text size for chat message text. Sent and received messages each have a text colour
 * and a separate link colour, and one text size covers both. Colours are ARGB ints as built by
 * android.graphics.Color, and setters accept any value.
 */
package com.cyvelix.config;

import android.graphics.Color;

/**
 * 对话列表中消息文字的颜色和字号
 */
public class ChatAdapterUIConfig {

    /**
     * Sent text and its links both default to white, while received text defaults to black with
     * its own link colour.
     */
    private int msgSendTextColor = Color.WHITE;
    private int msgSendLinkTextColor = Color.WHITE;
    private int msgComeTextColor = Color.BLACK;
    private int msgComeLinkTextColor = Color.parseColor("#0F6FD1");
    /**
     * A float, so fractional sizes can be stored as given.
     */
    private float tvContentTextSize = 16;

    public int getMsgSendTextColor() {
        return msgSendTextColor;
    }

    public void setMsgSendTextColor(int msgSendTextColor) {
        this.msgSendTextColor = msgSendTextColor;
    }

    public int getMsgSendLinkTextColor() {
        return msgSendLinkTextColor;
    }

    public void setMsgSendLinkTextColor(int msgSendLinkTextColor) {
        this.msgSendLinkTextColor = msgSendLinkTextColor;
    }

    public int getMsgComeTextColor() {
        return msgComeTextColor;
    }

    public void setMsgComeTextColor(int msgComeTextColor) {
        this.msgComeTextColor = msgComeTextColor;
    }

    public int getMsgComeLinkTextColor() {
        return msgComeLinkTextColor;
    }

    public void setMsgComeLinkTextColor(int msgComeLinkTextColor) {
        this.msgComeLinkTextColor = msgComeLinkTextColor;
    }

    public float getTvContentTextSize() {
        return tvContentTextSize;
    }

    public void setTvContentTextSize(float tvContentTextSize) {
        this.tvContentTextSize = tvContentTextSize;
    }
}
