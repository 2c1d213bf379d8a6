/*
 * Plain data holder for one work message: identifiers, category codes, texts, the creator, an
 * approval status and an update time. Nothing here validates or converts values. Every field
 * starts at the Java default, so ints read 0 and strings and the creator read null until set.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 工作消息；type 为消息大类（0、1、2 三类各有一条汇总项），category 为单据类别，
 * index 为单据或事务的 id。
 */
public class WorkMessage extends BaseModel {
    private String id;
    private int type;
    private int category;
    /** 2 表示通知 */
    private int subType;
    private String index;
    private String title;
    private String content;
    private String summary;
    private int createdBy;
    private int approvalStatus;
    /**
     * A long; this class fixes no unit and does no conversion.
     */
    private long updatedOn;
    /**
     * A whole user object kept apart from createdBy, which holds only an int; nothing here keeps
     * the two consistent.
     */
    private User createUser;

    public WorkMessage() {
    }

    /**
     * Builds an entry with only its type set, as used for a summary item of one message class;
     * every other field stays 0 or null.
     */
    public WorkMessage(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public User getCreateUser() {
        return createUser;
    }

    public void setCreateUser(User createUser) {
        this.createUser = createUser;
    }
}
