/*
 * Holds one attendance check-in record that ORMLite stores in the sign_self table: who checked in,
 * the time, type and state codes, the location as latitude and longitude strings, a remark, a
 * check-in count and the last check-in type. Only fields marked @DatabaseField become columns. The
 * picture list and the nested record list stay in memory only, so both are absent when a record is
 * read back from the table. The nested list lets one record stand for a person and carry that
 * person's individual records.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.List;

/**
 * 一条考勤打卡记录；同事考勤列表中按人分组时 signList 为此人的各次打卡。
 * type 为打卡类型（签到、签退、外勤），state 为 0 时表示正常，signAbnormalState 为迟到或早退。
 */
@DatabaseTable(tableName = "sign_self")
public class UserMySignData extends BaseModel {
    /**
     * Row key that ORMLite has the database generate on insert, then sets back on this object.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private int uid;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String time;
    @DatabaseField
    private int type;
    @DatabaseField
    private int state;
    @DatabaseField
    private int signAbnormalState;
    @DatabaseField
    private String address;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String remark;
    /** 打卡次数 */
    @DatabaseField
    private int count;
    /** 最近一次打卡的类型 */
    @DatabaseField
    private int lastType;
    /**
     * Not annotated, so ORMLite neither writes nor reads it; pictures must be supplied again after
     * a record is loaded from the table.
     */
    private List<QiNiuImg> picList;
    /**
     * Self-typed nesting: when records are grouped per person, the outer record describes the
     * person and this list holds their records; it is not persisted and stays null unless set.
     */
    private List<UserMySignData> signList;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSignAbnormalState() {
        return signAbnormalState;
    }

    public void setSignAbnormalState(int signAbnormalState) {
        this.signAbnormalState = signAbnormalState;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLastType() {
        return lastType;
    }

    public void setLastType(int lastType) {
        this.lastType = lastType;
    }

    public List<QiNiuImg> getPicList() {
        return picList;
    }

    public void setPicList(List<QiNiuImg> picList) {
        this.picList = picList;
    }

    public List<UserMySignData> getSignList() {
        return signList;
    }

    public void setSignList(List<UserMySignData> signList) {
        this.signList = signList;
    }
}
