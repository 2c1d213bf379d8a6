/*
 * Carries one pushed work message and implements Parcelable, so lists of it can travel in a
 * Bundle, as MessageFragment does when it opens the notice screen. The parcel constructor and
 * writeToParcel must handle the same eight fields in the same order and with the same types.
 * CREATOR rebuilds instances from that stream.
 */
package net.quanotec.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 实时推送的一条工作消息；firstKey、secondKey 为它在推送树中的两层分类，msgID 为单据或事务的 id。
 */
public class WilddogResult implements Parcelable {
    private int category;
    private String content;
    /** 另一种语言的内容 */
    private String contentTemp;
    private String sendDate;
    private int senderId;
    private String firstKey;
    private String secondKey;
    private String msgID;

    public WilddogResult() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, with two ints placed among the strings.
     * A new field must go at the same position in both methods, or every later field is read into
     * the wrong slot.
     */
    protected WilddogResult(Parcel in) {
        category = in.readInt();
        content = in.readString();
        contentTemp = in.readString();
        sendDate = in.readString();
        senderId = in.readInt();
        firstKey = in.readString();
        secondKey = in.readString();
        msgID = in.readString();
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentTemp() {
        return contentTemp;
    }

    public void setContentTemp(String contentTemp) {
        this.contentTemp = contentTemp;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getFirstKey() {
        return firstKey;
    }

    public void setFirstKey(String firstKey) {
        this.firstKey = firstKey;
    }

    public String getSecondKey() {
        return secondKey;
    }

    public void setSecondKey(String secondKey) {
        this.secondKey = secondKey;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }


    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeString(content);
        dest.writeString(contentTemp);
        dest.writeString(sendDate);
        dest.writeInt(senderId);
        dest.writeString(firstKey);
        dest.writeString(secondKey);
        dest.writeString(msgID);
    }

    /**
     * Static field the Android framework looks up by name to unparcel this type; newArray lets
     * typed arrays and lists of it be rebuilt.
     */
    public static final Creator<WilddogResult> CREATOR = new Creator<WilddogResult>() {
        @Override
        public WilddogResult createFromParcel(Parcel in) {
            return new WilddogResult(in);
        }

        @Override
        public WilddogResult[] newArray(int size) {
            return new WilddogResult[size];
        }
    };
}
