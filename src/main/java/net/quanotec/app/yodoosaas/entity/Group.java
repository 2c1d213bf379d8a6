/*
 * Represents a chat group stored in the "groups" table and also Serializable for passing whole
 * objects. Rows are keyed by the generated _id, while id is an ordinary column. Member IDs exist
 * twice: userImsJson is stored, userIms is only held in memory, and the class never converts one
 * into the other. getUserCount and getUserIms guard against negative counts and a null list.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 即时通信聊天组
 *
 */
@DatabaseTable(tableName = "groups")
public class Group implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An ordinary column, not the key; uniqueness of id is not enforced here, so two rows may
     * carry the same value.
     */
    @DatabaseField
    private int id;

    @DatabaseField
    private String showGroupName;

    @DatabaseField
    private String groupName;

    @DatabaseField
    private int orgId;

    @DatabaseField
    private String easemobId;

    @DatabaseField
    private String description;

    @DatabaseField
    private int ownerId;

    @DatabaseField
    private String ownerName;

    @DatabaseField
    private String avatar;

    @DatabaseField
    private int userCount;

    /**
     * The stored form of the member list; setting it does not change userIms, and setting userIms
     * does not change this.
     */
    @DatabaseField
    private String userImsJson;

    /**
     * Not annotated, so a group loaded from the table has this null until something fills it.
     */
    private List<String> userIms;

    public String getUserImsJson() {
        return userImsJson;
    }

    public void setUserImsJson(String userImsJson) {
        this.userImsJson = userImsJson;
    }

    /**
     * Clamps negative stored values to zero, so a count of -1 reads as 0; positive counts pass
     * through unchanged.
     */
    public int getUserCount() {
        return userCount < 0 ? 0 : userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * When the list is null each call returns a fresh empty list that is not kept, so adding to it
     * does not add members to the group; call setUserIms to keep changes.
     */
    public List<String> getUserIms() {
        return userIms == null ? new ArrayList<String>() : userIms;
    }

    public void setUserIms(List<String> userIms) {
        this.userIms = userIms;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getShowGroupName() {
        return showGroupName;
    }

    public void setShowGroupName(String showGroupName) {
        this.showGroupName = showGroupName;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public boolean isRenamed() {
        return renamed;
    }

    public void setRenamed(boolean renamed) {
        this.renamed = renamed;
    }

    /**
     * Generated by the database on insert and 0 before; this is the column that identifies the
     * row.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private boolean renamed;

    @DatabaseField
    private String objectJson;

    public String getObjectJson() {
        return objectJson;
    }

    public void setObjectJson(String objectJson) {
        this.objectJson = objectJson;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }


    @DatabaseField
    private int groupType;//0:讨论组;1:企业群;2：依赖与企业的群;3:其余暂时不考虑
    @DatabaseField
    private long createDate;
    @DatabaseField
    private long updateDate;
    @DatabaseField
    private String object;


}
