/*
 * One system message row: server message id, numeric type, title, content, a link and a picture
 * link, push time as text, and a read status.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 费控宝系统消息（本地数据库 message 表的一行）；status 为 0 表示未读。
 */
public class FkbSysMessage extends BaseModel {
    private int msgId;
    private int type;
    private String title;
    private String msgContent;
    private String url;
    private String picUrl;
    /**
     * pushTime is a String, so ordering by it is lexical unless it is parsed first.
     */
    private String pushTime;
    /**
     * Defaults to 0, which counts as unread, so a newly built message reads as unread until status
     * is set.
     */
    private int status;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
