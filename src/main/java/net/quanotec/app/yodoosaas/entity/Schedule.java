/*
 * Models one calendar schedule both as an ORMLite table row for the local cache and as a plain
 * object with accessors. Two identities coexist: _id is the generated local key, while id is a
 * separate int that reads 0 until set. Participants and visibility are stored as strings such as
 * joinUsers and seeUsers. Only the scheduleUsers list, which has no DatabaseField, is left out of
 * the table. clone gives a shallow copy, so an edited copy shares that list with its source.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.List;

/**
 * 日程；本地库缓存一份，列表显示用。repeat 为是否重复（RepeatFlag 的值），allDay 为是否全天。
 */
@DatabaseTable
public class Schedule extends BaseModel implements Cloneable {
    /** 本地主键；提交服务器前置空 */
    @DatabaseField(generatedId = true)
    private Integer _id;
    /**
     * Separate from _id; as an int it is never null, and a schedule not yet assigned one reads 0.
     */
    @DatabaseField
    private int id;
    /** 创建人 */
    @DatabaseField
    private int userId;
    /**
     * Kept apart from the creator's userId, so the two may differ.
     */
    @DatabaseField
    private int ownerId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String content;
    @DatabaseField
    private String address;
    /**
     * Start and end are long timestamps; nothing here checks their order or, for all-day
     * schedules, their alignment to day boundaries.
     */
    @DatabaseField
    private long startDate;
    @DatabaseField
    private long endDate;
    @DatabaseField
    private long createDate;
    /** 重复日程被选中的那一次的开始时间 */
    @DatabaseField
    private long selectedTime;
    /**
     * An int flag rather than a boolean, so callers compare it with a value; it reads 0 until set.
     */
    @DatabaseField
    private int allDay;
    /** 是否重复（RepeatFlag 的值） */
    @DatabaseField
    private int repeat;
    /**
     * repeatType, repeatHz and repeatValue describe the recurrence together, with repeatValue as
     * free text; none of them is checked against the others.
     */
    @DatabaseField
    private int repeatType;
    /** 重复频率 */
    @DatabaseField
    private int repeatHz;
    @DatabaseField
    private String repeatValue;
    /**
     * endValue is text whatever endType says, so the caller parses it according to endType.
     */
    @DatabaseField
    private int endType;
    @DatabaseField
    private String endValue;
    /** 提醒方式（RemindType 的值） */
    @DatabaseField
    private int warn;
    /** 可见范围 */
    @DatabaseField
    private int open;
    @DatabaseField
    private int status;
    /**
     * index and conflict are plain persisted values; nothing here computes them from the other
     * fields.
     */
    @DatabaseField
    private int index;
    @DatabaseField
    private boolean conflict;
    /**
     * Attachments are one string each rather than lists; any splitting is left to callers.
     */
    @DatabaseField
    private String files;
    @DatabaseField
    private String etag;
    /**
     * joinUsers, outsides and seeUsers are persisted as whole strings.
     */
    @DatabaseField
    private String joinUsers;
    @DatabaseField
    private String outsides;
    @DatabaseField
    private String seeUsers;
    /**
     * No DatabaseField annotation, so a schedule read back from the local table has this list
     * null.
     */
    private List<ScheduleUser> scheduleUsers;

    /**
     * Shallow copy via Object.clone: primitives and the Integer key are copied, so the copy keeps
     * the same _id, but it shares the scheduleUsers list with the original, and adding to one list
     * changes both. The checked exception cannot occur because the class implements Cloneable,
     * which is why it is turned into an AssertionError.
     */
    @Override
    public Schedule clone() {
        try {
            return (Schedule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Integer get_id() {
        return _id;
    }

    /**
     * Setting null lets ORMLite generate a new key on the next create, as the generatedId
     * annotation provides.
     */
    public void set_id(Integer _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    /**
     * Returns the stored int as is; callers compare it with a RepeatFlag value rather than treat
     * it as a boolean.
     */
    public int isRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getRepeatHz() {
        return repeatHz;
    }

    public void setRepeatHz(int repeatHz) {
        this.repeatHz = repeatHz;
    }

    public String getRepeatValue() {
        return repeatValue;
    }

    public void setRepeatValue(String repeatValue) {
        this.repeatValue = repeatValue;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    public String getEndValue() {
        return endValue;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public int getWarn() {
        return warn;
    }

    public void setWarn(int warn) {
        this.warn = warn;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getJoinUsers() {
        return joinUsers;
    }

    public void setJoinUsers(String joinUsers) {
        this.joinUsers = joinUsers;
    }

    public String getOutsides() {
        return outsides;
    }

    public void setOutsides(String outsides) {
        this.outsides = outsides;
    }

    public String getSeeUsers() {
        return seeUsers;
    }

    public void setSeeUsers(String seeUsers) {
        this.seeUsers = seeUsers;
    }

    public List<ScheduleUser> getScheduleUsers() {
        return scheduleUsers;
    }

    /**
     * Keeps the caller's list itself, so a clone made afterwards shares it.
     */
    public void setScheduleUsers(List<ScheduleUser> scheduleUsers) {
        this.scheduleUsers = scheduleUsers;
    }
}
