/*
 * Holds one notice: id, publisher, title, content, creation time, target departments or all-users
 * flag, unread count, the reader's status and attached files. clone copies it field by field, so
 * scalar changes on a copy stay apart from the original, but the attachment list is shared between
 * them.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 公告；departments 为发布范围的部门名，allUser 为发给全员。
 */
public class SystemNotice extends BaseModel implements Cloneable {
    private int id;
    /** 发布人 */
    private int userId;
    private String title;
    private String content;
    /**
     * createDate is a long with no unit fixed in this class, and 0 means it was never set.
     */
    private long createDate;
    private String departments;
    private boolean allUser;
    /**
     * unreadUsers is a count taken as given; nothing here keeps it in step with status.
     */
    private int unreadUsers;
    /** 1 已读 */
    private int status;
    private List<AppFile> fileList;

    @Override
    public SystemNotice clone() {
        try {
            // super.clone copies references, so the clone and the original share one fileList.
            // Adding a file to either changes both, while calling setFileList on one leaves the
            // other alone.
            return (SystemNotice) super.clone();
        } catch (CloneNotSupportedException e) {
            // SystemNotice implements Cloneable, so this catch cannot run.
            throw new AssertionError(e);
        }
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

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getDepartments() {
        return departments;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    public boolean isAllUser() {
        return allUser;
    }

    public void setAllUser(boolean allUser) {
        this.allUser = allUser;
    }

    public int getUnreadUsers() {
        return unreadUsers;
    }

    public void setUnreadUsers(int unreadUsers) {
        this.unreadUsers = unreadUsers;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AppFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<AppFile> fileList) {
        this.fileList = fileList;
    }
}
