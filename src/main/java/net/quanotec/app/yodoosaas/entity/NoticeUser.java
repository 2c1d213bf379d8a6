/*
 * Links a notice recipient's user id to a read status; both are primitives that read 0 until set,
 * and no value other than 1 is given a meaning.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 公告的接收人及其阅读状态。
 */
public class NoticeUser extends BaseModel {
    private int userId;
    /** 1 已读 */
    private int status;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
