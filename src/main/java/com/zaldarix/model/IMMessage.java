/*
 * Holds one chat message as Gson fills it from the server fields id, message, created, from and
 * upload, plus a local send status. The two-argument constructor builds an outgoing visitor
 * message already marked as sending. isFromVisitor decides whether MessageAdapter uses a
 * right-hand or left-hand row.
 */
package com.zaldarix.model;

import com.google.gson.annotations.SerializedName;

/**
 * 对话中的一条消息（Gson模型）。from是发送方："visitor"（本用户）、"agent"（客服）或"robot"（机器人）；
 * created是秒数；upload只在文件消息中有。status只在本地：1发送中，0已发送，-1发送失败。
 */
public class IMMessage {

    public static final String FROM_VISITOR = "visitor";

    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 0;
    public static final int STATUS_FAILED = -1;

    @SerializedName("id")
    private int id;
    @SerializedName("message")
    private String message;
    @SerializedName("created")
    private long created;
    @SerializedName("from")
    private String from;
    @SerializedName("upload")
    private Upload upload;

    /**
     * Being transient keeps status out of Gson's reading and writing, so messages parsed from the
     * server start at 0, the same value as STATUS_SENT.
     */
    private transient int status;

    public IMMessage() {
    }

    /**
     * 本用户待发送的文本消息
     */
    public IMMessage(String message, long created) {
        this.message = message;
        this.created = created;
        this.from = FROM_VISITOR;
        this.status = STATUS_SENDING;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getCreated() {
        return created;
    }

    public String getFrom() {
        return from;
    }

    public boolean isFromVisitor() {
        return FROM_VISITOR.equals(from);
    }

    public Upload getUpload() {
        return upload;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
